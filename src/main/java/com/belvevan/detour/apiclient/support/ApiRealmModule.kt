package com.belvevan.detour.apiclient.support

import io.realm.annotations.RealmModule

/**
 * The Realm module of the app's models, which RealmManager opens beside the default module.
 */
@RealmModule(allClasses = true)
class ApiRealmModule

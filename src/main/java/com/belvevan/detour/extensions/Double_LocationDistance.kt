package com.belvevan.detour.extensions

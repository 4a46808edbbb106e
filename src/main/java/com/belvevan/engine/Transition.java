/*
 * A directed link between two Segments, with an optional Condition that decides whether the link
 * may be taken. Both ends are held through weak references, so a Transition does not keep its
 * segments alive, and either end may read back as null once a segment is collected. Sorting puts
 * transitions with a rule before those without, then orders them by ascending priorityOrder.
 */
package com.belvevan.engine;

import android.util.Log;

import com.belvevan.ParseException;
import com.belvevan.engine.conditions.Condition;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class Transition implements Comparable<Transition>, JSONCoding {

    public int priorityOrder = 0;
    private WeakReference<Segment> source;
    private WeakReference<Segment> destination;
    public Condition rule;

    @Override
    public int compareTo(Transition another) {
        int res = 0;
        // When exactly one side has a rule, that side sorts first. For example, a ruled transition
        // with priority 5 comes before an unruled one with priority 0.
        if (!(rule != null == (another.rule != null))) // rule goes first
            return rule != null ? -1 : 1;
        if (priorityOrder < another.priorityOrder)
            return -1;
        if (priorityOrder != another.priorityOrder)
            return 1;
        return res;
    }

    public Transition(Segment source, Segment destination) {
        setSource(source);
        setDestination(destination);
    }

    public Transition(JSONCoder coder) {
        setSource(coder.decodeObjectOfType(Segment.class, "source"));
        setDestination(coder.decodeObjectOfType(Segment.class, "destination"));
        // Only this constructor and the three-argument one set a rule. A transition built from two
        // segments alone always evaluates as true.
        rule = coder.decodeObjectOfType(Condition.class, "rule");
    }

    private void setDestination(Segment newDestination) {
        this.destination = new WeakReference<Segment>(newDestination);
    }

    private void setSource(Segment newSource) {
        this.source = new WeakReference<Segment>(newSource);
    }

    public Transition(Segment source, Segment destination, Condition rule) {
        this(source, destination);
        this.rule = rule;
    }

    public Segment getDestination() {
        return destination.get();
    }

    public Segment getSource() {
        return source.get();
    }

    public boolean evaluateWithVariables(Map<String, Object> variables)
    {
        if (rule != null) {
            try {
                // The rule is evaluated against the destination segment.
                return rule.evaluateWithObject(getDestination(), variables);
            }
            catch (ParseException e) {
                // A condition that fails to parse is logged, and the transition then counts as
                // passable, the same as having no rule.
                Log.e("DetourEngine", "Could not parse condition: '" + rule + "'");
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Transition that = (Transition) obj;

        // Equality and hash use only the two segment ends; rule and priorityOrder are ignored. Two
        // transitions whose segments have both been collected compare equal.
        Segment src = source.get();
        if (src != null ? !src.equals(that.source.get()) : that.source.get() != null)
            return false;
        Segment dest = destination.get();
        if (dest != null ? !dest.equals(that.destination.get()) : that.destination.get() != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        Segment src = source.get();
        result = 31 * result + (src != null ? src.hashCode() : 0);
        Segment dest = destination.get();
        result = 31 * result + (dest != null ? dest.hashCode() : 0);
        return result;
    }

    @Override
    public void encodeJSON(JSONCoder coder) {
        coder.encodeObject(getSource(), "source");
        coder.encodeObject(getDestination(), "destination");
        coder.encodeObject(rule, "rule");
    }

    @Override
    public boolean isJSONIdentifiable() {
        return false;
    }
}

/*
 * Immutable value pairing a CommitStrategy with a count of characters before the cursor. Two plans
 * are equal when both fields match, and hashCode combines the same two fields.
 */
package app.ime;

public final class CommitPlan {
    public final CommitStrategy strategy;

    /** 删除光标前字符数，默认为 0。 */
    public final int beforeChars;

    public CommitPlan(CommitStrategy strategy, int beforeChars) {
        this.strategy = strategy;
        this.beforeChars = beforeChars;
    }

    public CommitPlan(CommitStrategy strategy) {
        this(strategy, 0);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CommitPlan)) return false;
        CommitPlan that = (CommitPlan) o;
        if (this.strategy != that.strategy) return false;
        return this.beforeChars == that.beforeChars;
    }

    @Override
    public final int hashCode() {
        // Computed as strategy hash times 31 plus the count. The enum hash can differ between
        // runs, so these values hold only within one process.
        return (Integer.hashCode(this.beforeChars) + (strategy.hashCode() * 31));
    }

    @Override
    public final String toString() {
        return "Plan(strategy=" + strategy + ", beforeChars=" + beforeChars + ")";
    }
}

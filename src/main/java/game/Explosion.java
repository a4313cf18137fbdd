/*
 * Short-lived effect that adds itself to the shared task list on creation and takes its lifetime
 * from origin.flags. It removes itself once its age reaches that lifetime, and until then it draws
 * a flattened ring that grows with age.
 */
package game;

public final class Explosion extends Task {
    private int x;
    private int y;
    private int lifetime;
    private long startTime;

    public Explosion(Task field, Bounds origin, int x, int y) {
        this.x = x;
        this.y = y;
        this.lifetime = origin.flags;
        this.startTime = System.currentTimeMillis();
        tasks.addElement(this);
    }

    private int age() {
        return (int)(System.currentTimeMillis() - this.startTime);
    }

    @Override
    public final void update() {
        if (age() >= this.lifetime) {
            tasks.removeElement(this);
        }
    }

    @Override
    public final void render(ScaledGraphics g) {
        int age = age();
        if (age < this.lifetime && MainCanvas.isInView(this.x, this.y)) {
            // The radius grows from 2 to just under 8: with lifetime 600 and age 300, 2 + 1800/600
            // = 5, drawn 10 wide and 5 tall. A lifetime of zero never reaches the division,
            // because age < lifetime fails.
            int radius = 2 + age * 6 / this.lifetime;
            g.setColor(13426175);
            g.drawEllipse(this.x - radius, this.y - radius / 2, radius << 1, radius, 0, 360);
        }
    }
}

package app.eldanex.gui;

/**
 * A chainable holder of eleven boolean options. Each enableFlagN method sets its flag and returns
 * this builder; nothing here ever clears a flag back to false.
 */
public class OptionsBuilder {

    public boolean flag1;

    public boolean flag2;

    public boolean flag3;

    public boolean flag4;

    public boolean flag5;

    public boolean flag6;

    public boolean flag7;

    public boolean flag8;

    public boolean flag9;

    public boolean flag10;

    public boolean flag11;

    public OptionsBuilder enableFlag1() {
        flag1 = true;
        return this;
    }

    public OptionsBuilder enableFlag2() {
        flag2 = true;
        return this;
    }

    public OptionsBuilder enableFlag3() {
        flag3 = true;
        return this;
    }

    public OptionsBuilder enableFlag4() {
        flag4 = true;
        return this;
    }

    public OptionsBuilder enableFlag5() {
        flag5 = true;
        return this;
    }

    public OptionsBuilder enableFlag6() {
        flag6 = true;
        return this;
    }

    public OptionsBuilder enableFlag7() {
        flag7 = true;
        return this;
    }

    public OptionsBuilder enableFlag8() {
        flag8 = true;
        return this;
    }

    public OptionsBuilder enableFlag9() {
        flag9 = true;
        return this;
    }

    public OptionsBuilder enableFlag10() {
        flag10 = true;
        return this;
    }

    public OptionsBuilder enableFlag11() {
        flag11 = true;
        return this;
    }
}

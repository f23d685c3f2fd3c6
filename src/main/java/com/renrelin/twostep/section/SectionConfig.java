package com.renrelin.twostep.section;

/**
 * Layouts of one section: the item row, and optionally a header above the items and a guide row
 * (the footer) below them. 0 means the section has no such row.
 */
public class SectionConfig {
    final int itemLayout;
    final int headerLayout;
    final int guideLayout;

    private SectionConfig(SectionBuilder builder) {
        this.itemLayout = builder.itemLayout;
        this.headerLayout = builder.headerLayout;
        this.guideLayout = builder.footerLayout;
    }

    public static class SectionBuilder {
        private final int itemLayout;
        private int headerLayout;
        private int footerLayout;

        public SectionBuilder(int itemLayout) {
            this.itemLayout = itemLayout;
        }

        public SectionBuilder headerLayout(int layout) {
            this.headerLayout = layout;
            return this;
        }

        public SectionBuilder footerLayout(int layout) {
            this.footerLayout = layout;
            return this;
        }

        public SectionConfig build() {
            return new SectionConfig(this);
        }
    }
}

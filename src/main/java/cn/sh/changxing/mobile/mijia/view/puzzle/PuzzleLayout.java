/*
 * Computes where the cells of a square photo grid go for one to nine images. size turns the image
 * count into the cell side as a fraction of the square's side. offset returns each cell's top-left
 * corner from that fraction, with a gap of MSPACINGRATIO times the side around and between cells.
 * Counts that do not fill a full grid put the extra cells in a shorter top row, and five or six
 * cells are also centered vertically.
 */
package cn.sh.changxing.mobile.mijia.view.puzzle;

/**
 * 网格拼图核心算法类。
 */
public class PuzzleLayout {
    /**
     * TAG
     */
    public static final String TAG = PuzzleLayout.class.getSimpleName();

    /**
     * Gap between cells and at the edges, as a fraction of the side.
     */
    public static final float MSPACINGRATIO = 0.02f;

    public static final int MAX_LIMIT = 9;

    /**
     * Two-column cell size: 2 × 0.47 + 3 × 0.02 = 1.0, so two cells and three gaps fill the side
     * exactly.
     */
    private static final float TWO_SIZE = 0.47F;

    /**
     * Three-column cell size: 3 × 0.30666667 + 4 × 0.02 ≈ 1.0, so three cells and four gaps fill
     * the side.
     */
    private static final float FIVE_SIZE = 0.30666667F;

    private static final float[] sizes = new float[] {
            TWO_SIZE, FIVE_SIZE
    };

    /**
     * Counts up to four, zero included, use the two-column size; five or more use the three-column
     * size.
     */
    public static float size(int parts) {
        int index = 0;
        if (parts > 4) {
            index = 1;
        }
        return sizes[index];
    }

    /**
     * Returns the top-left corner of cell i in the same units as dimension; the worked numbers
     * below use dimension 600, giving subSize 282 and spacing 12 for up to four parts, or subSize
     * 184 and spacing 12 for five or more.
     */
    public static float[] offset(int parts, int i, float dimension, float size) {
        float[] offset = null;
        // 分片的长度
        float subSize = dimension * size;
        // 分片的间隔
        float mSpacing = MSPACINGRATIO * dimension;
        switch (parts) {
            // A single image is centered at (600 − 282) / 2 = 159 on both axes.
            case 1:
                offset = new float[] {
                    (dimension - subSize) / 2, (dimension - subSize) / 2
                };
                break;
            // Two images sit side by side at x 12 and 306, centered vertically at y 159.
            case 2:
                offset =
                        new float[] {
                                (i % 2) * subSize + ((i % 2) + 1) * mSpacing,
                                (dimension - subSize) / 2
                        };
                break;
            case 3:
                // Cells 1 and 2 are shifted to j = 2 and 3 of a 2×2 grid and fill the bottom row
                // at (12, 306) and (306, 306); cell 0 is centered on top at (159, 12).
                if (i > 0) {
                    int j = i + 1;
                    offset =
                            new float[] {
                                    (j % 2) * subSize + ((j % 2) + 1) * mSpacing,
                                    (j / 2) * subSize + ((j / 2) + 1) * mSpacing
                            };
                } else {
                    offset =
                            new float[] {
                                    dimension / 2 - subSize / 2, mSpacing
                            };
                }
                break;
            // A 2×2 grid filled row by row, with x and y each 12 or 306.
            case 4:
                offset =
                        new float[] {
                                (i % 2) * subSize + ((i % 2) + 1) * mSpacing,
                                (i / 2) * subSize + ((i / 2) + 1) * mSpacing
                        };
                break;
            case 5:
                // Cells 2 to 4 are shifted by one to fill a row of three at x 12, 208 and 404, y
                // 306; cells 0 and 1 form a centered pair above at x 110 and 306, y 110, so both
                // rows are centered vertically.
                if (i > 1) {
                    offset =
                            new float[] {
                                    ((i + 1) % 3) * subSize + (((i + 1) % 3) + 1) * mSpacing,
                                    dimension / 2 - mSpacing / 2 - subSize + ((i + 1) / 3)
                                            * (subSize + mSpacing)
                            };
                } else {
                    offset =
                            new float[] {
                                    dimension / 2 - mSpacing / 2 - subSize + i
                                            * (subSize + mSpacing),
                                    dimension / 2 - mSpacing / 2 - subSize + (i / 3)
                                            * (subSize + mSpacing)
                            };
                }
                break;
            // Two full rows of three at y 110 and 306, centered vertically in the same way as five
            // cells.
            case 6:
                offset =
                        new float[] {
                                (i % 3) * subSize + ((i % 3) + 1) * mSpacing,
                                dimension / 2 - mSpacing / 2 - subSize + (i / 3)
                                        * (subSize + mSpacing)
                        };
                break;
            case 7:
                // Cells 1 to 6 are shifted by two into the second and third rows of a 3×3 grid;
                // cell 0 sits alone on top at x (600 − 12 − 184) / 2 = 202, y 12.
                if (i > 0) {
                    offset =
                            new float[] {
                                    ((i + 2) % 3) * subSize + (((i + 2) % 3) + 1) * mSpacing,
                                    ((i + 2) / 3) * subSize + (((i + 2) / 3) + 1) * mSpacing
                            };
                } else {
                    offset =
                            new float[] {
                                    (dimension - mSpacing - subSize) / 2,
                                    (i / 3) * subSize + ((i / 3) + 1) * mSpacing
                            };
                }
                break;
            case 8:
                // Cells 2 to 7 are shifted by one to fill the second and third rows; cells 0 and 1
                // form a pair on top at x 110 and 306, y 12.
                if (i > 1) {
                    offset =
                            new float[] {
                                    ((i + 1) % 3) * subSize + (((i + 1) % 3) + 1) * mSpacing,
                                    ((i + 1) / 3) * subSize + (((i + 1) / 3) + 1) * mSpacing
                            };
                } else {
                    offset =
                            new float[] {
                                    dimension / 2 - mSpacing / 2 - subSize + i
                                            * (subSize + mSpacing),
                                    (i / 3) * subSize + ((i / 3) + 1) * mSpacing
                            };
                }
                break;
            case 9:
                // A full 3×3 grid whose column and row are i % 3 and i / 3, with each step 184 +
                // 12 = 196 from a margin of 12.
                offset =
                        new float[] {
                                (i % 3) * subSize + ((i % 3) + 1) * mSpacing,
                                (i / 3) * subSize + (i / 3 + 1) * mSpacing
                        };
                break;
            // Any other count, such as zero for an empty list, places the cell at the origin.
            default:
                offset = new float[] {
                        0, 0
                };
                break;
        }
        return offset;
    }
}

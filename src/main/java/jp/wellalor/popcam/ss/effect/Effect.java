/*
 * Applies photo filters in place to a row-major array of packed ARGB pixels, where the pixel at
 * column i and row j sits at index j*w+i. effect() turns the pattern choice and image width into a
 * halftone scale, then hands the array to one converter chosen by the filter type. Most converters
 * unpack each pixel with Color, run their own tone steps and usually halftone() and lookup tables
 * from makeContrastTable(), then repack with the original alpha. The class keeps no fields, so
 * calls share no state and each converter builds its own tables per call.
 */
package jp.wellalor.popcam.ss.effect;

import android.graphics.Color;

public class Effect {
    /**
     * Fifteen of the 24 values (normal plus the fourteen from heart to art that effect() routes to
     * convert_normal) give identical output; only sketch, vibrant, nostalgia, cyan, silver, cepia,
     * Bright, Bluish and GoodOld reach a different converter.
     */
    public enum effectType {
        normal,
        sketch,
        vibrant,
        nostalgia,
        cyan,
        silver,
        cepia,
        heart,
        bubble,
        Teal,
        Toy,
        Retro,
        Monochrome,
        Bright,
        Timeworn,
        Somber,
        Bluish,
        GoodOld,
        Cyanotype,
        Arousal,
        Girl,
        old,
        Harmony,
        art,
    }
    
    /**
     * Selects the halftone dot scale: none yields 0, which switches halftone() to its plain-blend
     * branch, while the thumb values compute exactly as small and large.
     */
    public enum patternSize {
        none,
        small,
        large,
        thumbSmall,
        thumbLarge,
    }

    /**
     * pix is overwritten in place and must hold at least h*w entries. A null effect or pattern
     * makes its switch throw NullPointerException.
     */
    public void effect(int[] pix, int h, int w, effectType effect,
            patternSize pattern) {
        // The scale depends only on the width, so a thumbnail and a full image of different widths
        // get dots of different sizes.
        double psize = definePatternSize(pattern, w);

        switch (effect) {
        case normal:
            convert_normal(pix, h, w, psize);
            break;
        case sketch:
            convert_sketch(pix, h, w, psize);
            break;
        case vibrant:
            convert_vibrant(pix, h, w, psize);
            break;
        case nostalgia:
            convert_nostalgia(pix, h, w, psize);
            break;
        case cyan:
            convert_cyan(pix, h, w, psize);
            break;
        case silver:
            convert_silver(pix, h, w, psize);
            break;
        case cepia:
            convert_cepia(pix, h, w, psize);
            break;
        // From here on, only Bright, Bluish and GoodOld get converters of their own; every other
        // case falls back to the standard halftone conversion.
        case heart:// ハート
            convert_normal(pix, h, w, psize);
            break;
        case bubble:// バブル
            convert_normal(pix, h, w, psize);
            break;
        case Teal:// Teal
            convert_normal(pix, h, w, psize);
            break;
        case Toy:// Toy
            convert_normal(pix, h, w, psize);
            break;
        case Retro:// レトロ
            convert_normal(pix, h, w, psize);
            break;
        case Monochrome:// モノクローム
            convert_normal(pix, h, w, psize);
            break;
        case Bright:// ブライト
            convert_bright(pix, h, w, psize);
            break;
        case Timeworn:// Timeworn
            convert_normal(pix, h, w, psize);
            break;
        case Somber:// Somber
            convert_normal(pix, h, w, psize);
            break;
        case Bluish:// 青いよ
            convert_bluish(pix, h, w, psize);
            break;
        case GoodOld:// 懐かしっぽく
            convert_goodold(pix, h, w, psize);
            break;
        case Cyanotype:// Cyanotype
            convert_normal(pix, h, w, psize);
            break;
        case Arousal:// Arousal
            convert_normal(pix, h, w, psize);
            break;
        case Girl:// Girl
            convert_normal(pix, h, w, psize);
            break;
        case old:// 古すぎっぽい
            convert_normal(pix, h, w, psize);
            break;
        case Harmony:// Harmony
            convert_normal(pix, h, w, psize);
            break;
        case art:// 芸術的
            convert_normal(pix, h, w, psize);
            break;
        }
    }

    /**
     * Returns the divisor halftone() applies to pixel coordinates inside sin(), so a larger value
     * gives a wider dot spacing of about 2π times the value in pixels.
     */
    public double definePatternSize(patternSize effect, int w) {
        double patternNum = 0.0;

        switch (effect) {
        case none:
            patternNum = 0.0;
            break;
        case small:
            // For w = 2000, small gives 2.0 (a period of about 12.6 pixels) and large gives 8.0
            // (about 50 pixels).
            patternNum = w / 1000.0;
            break;
        case large:
            patternNum = w / 250.0;
            break;
        case thumbSmall:
            patternNum = w / 1000.0;
            break;
        case thumbLarge:
            patternNum = w / 250.0;
            break;
        }

        return patternNum;
    }

    // 網かけ変換用関数
    private void halftone(int[] lppix, int i, int j, double psize, int colorl) {
        // Reads and rewrites lppix[0..2] as r, g, b in 0..255; i and j are the pixel's column and
        // row, which set the phase of the dot pattern.
        int res, dot, r, g, b;
        int rl, gl, bl;

        // 入力の色取得
        r = lppix[0];
        g = lppix[1];
        b = lppix[2];

        // A positive scale blends only the pixels the pattern selects, with a fixed layer of 70.
        // Zero or a negative scale blends every pixel with colorl, which is read only in that
        // branch.
        if (psize > 0) {
            // 輝度(明るさ)計算
            res = (int) (0.299 * r + 0.587 * g + 0.114 * b);

            // ドットの模様
            dot = (int) ((Math.sin(i / psize) + Math.sin(j / psize) + 1.0) * 128.0);
            if (dot > 255)
                dot = 255;
            if (dot < 0)
                dot = 0;

            // 見た目の重みを掛けて輝度１２８で調整
            rl = gl = bl = 70;

            // 輝度と模様による網点
            if (dot > res) {
                // Below 128 the channel is doubled times the layer over 255; from 128 up a doubled
                // screen minus 255 is used. With layer 70, 100 becomes 54 and 200 becomes 177.
                // Inputs in 0..255 stay in 0..255.
                if (r < 128) {
                    r = (r * rl * 2) / 255;
                } else {
                    r = (r + rl - (r * rl / 255)) * 2 - 255;
                }
                if (g < 128) {
                    g = (g * gl * 2) / 255;
                } else {
                    g = (g + gl - (g * gl / 255)) * 2 - 255;
                }
                if (b < 128) {
                    b = (b * bl * 2) / 255;
                } else {
                    b = (b + bl - (b * bl / 255)) * 2 - 255;
                }
            }
        } else {
            // 見た目の重みを掛けて輝度１２８で調整
            rl = gl = bl = colorl;

            if (r < 128) {
                r = (r * rl * 2) / 255;
            } else {
                r = (r + rl - (r * rl / 255)) * 2 - 255;
            }
            if (g < 128) {
                g = (g * gl * 2) / 255;
            } else {
                g = (g + gl - (g * gl / 255)) * 2 - 255;
            }
            if (b < 128) {
                b = (b * bl * 2) / 255;
            } else {
                b = (b + bl - (b * bl / 255)) * 2 - 255;
            }
        }
        lppix[0] = r;
        lppix[1] = g;
        lppix[2] = b;
    }

    // コントラストテーブル生成用関数
    private void makeContrastTable(int gamma, int gamma2, int[] color_tbl,
            int[] color_tbl2) {
        // Fills two 256-entry lookup tables that callers index with channel values, so the
        // channels must already lie in 0..255.
        int i;

        // ガンマカーブでテーブル作成
        for (i = 0; i < 256; ++i) {
            // A logistic curve centred on 128 whose steepness is gamma. With gamma 7, entry 0 is
            // 7, entry 128 is 127 and entry 255 is 247. With gamma 0 every entry is 127.
            color_tbl[i] = (int) Math.floor(255.0 / (1 + Math.exp(-(((i - 128) / 255.0) * gamma))));
            if (color_tbl[i] > 255)
                color_tbl[i] = 255;
        }

        // 0-128では1対1の対応 以降の値でガンマカーブ
        for (i = 0; i < 128; ++i) {
            color_tbl2[i] = i;
        }
        for (; i < 256; ++i) {
            color_tbl2[i] = (int) Math.floor(255.0 / (1 + Math.exp(-(((i - 128) / 255.0) * gamma2))));
            if (color_tbl2[i] > 255)
                color_tbl2[i] = 255;
        }
    }

    // 標準の変換
    public void convert_normal(int[] pix, int h, int w, double psize) {
        // The standard conversion: every pixel goes through halftone() with layer 140 and nothing
        // else. The three-slot buffer is reused for every pixel.
        int i, j;
        int[] lppix = new int[3];

        for (j = 0; j < h; ++j) {
            for (i = 0; i < w; ++i) {
                int point = pix[j * w + i];

                int a, r, g, b;
                a = Color.alpha(point);
                r = Color.red(point);
                g = Color.green(point);
                b = Color.blue(point);

                lppix[0] = r;
                lppix[1] = g;
                lppix[2] = b;

                // 網点変換
                halftone(lppix, i, j, psize, 140);

                r = lppix[0];
                g = lppix[1];
                b = lppix[2];

                // The channels must be in 0..255 here because Color.argb packs them by shifting,
                // and larger values would spill into neighbouring channels.
                pix[j * w + i] = Color.argb(a, r, g, b);
            }
        }
    }

    // 線画フィルタ
    public void convert_sketch(int[] pix, int h, int w, double psize) {
        // Tables use gamma 7 for both curves. They are applied unevenly across channels before the
        // halftone step and a warm tint.
        int i, j;
        int[] lppix = new int[3];
        int[] color_tbl = new int[256];
        int[] color_tbl2 = new int[256];

        int gamma = 7;
        int gamma2 = 7;

        // コントラストテーブル生成
        makeContrastTable(gamma, gamma2, color_tbl, color_tbl2);

        for (j = 0; j < h; ++j) {
            for (i = 0; i < w; ++i) {
                int point = pix[j * w + i];

                int a, r, g, b;
                a = Color.alpha(point);
                r = Color.red(point);
                g = Color.green(point);
                b = Color.blue(point);

                // コントラスト変換
                r = color_tbl[r];
                g = color_tbl[g];
                b = color_tbl[b];

                // ２曲線を作用させると輪郭がはっきりする
                r = color_tbl2[color_tbl2[r]];
                g = color_tbl2[g];

                lppix[0] = r;
                lppix[1] = g;
                lppix[2] = b;

                // 網点変換
                halftone(lppix, i, j, psize, 120);

                r = lppix[0];
                g = lppix[1];
                b = lppix[2];

                // The tint keeps red and scales green by 248/255 and blue by 220/255, so a blue of
                // 200 becomes 172.
                int rl = 255;
                int gl = 248;
                int bl = 220;

                r = r * rl / 255;
                g = g * gl / 255;
                b = b * bl / 255;

                pix[j * w + i] = Color.argb(a, r, g, b);
            }
        }
    }

    // ビビッドフィルタ
    public void convert_vibrant(int[] pix, int h, int w, double psize) {
        // Like the sketch filter, but every channel is first raised by width, and the first curve
        // uses gamma 8.
        int i, j;
        int[] lppix = new int[3];
        int[] color_tbl = new int[256];
        int[] color_tbl2 = new int[256];

        int gamma = 8;
        int gamma2 = 7;
        int width = 40; // コントラストの調整

        // コントラストテーブル生成
        makeContrastTable(gamma, gamma2, color_tbl, color_tbl2);

        for (j = 0; j < h; ++j) {
            for (i = 0; i < w; ++i) {
                int point = pix[j * w + i];

                int a, r, g, b;
                a = Color.alpha(point);
                r = Color.red(point);
                g = Color.green(point);
                b = Color.blue(point);

                // コントラスト変換
                if (r > 255 - width)
                    r = 255;
                else
                    r += width;

                if (g > 255 - width)
                    g = 255;
                else
                    g += width;

                if (b > 255 - width)
                    b = 255;
                else
                    b += width;

                // With gamma 8 the lifted 140 maps to 151, so the lift and the curve together
                // brighten midtones.
                r = color_tbl[r];
                g = color_tbl[g];
                b = color_tbl[b];

                // ２曲線を作用させると輪郭がはっきりする
                r = color_tbl2[color_tbl2[r]];
                g = color_tbl2[g];

                lppix[0] = r;
                lppix[1] = g;
                lppix[2] = b;

                // 網点変換
                halftone(lppix, i, j, psize, 120);

                r = lppix[0];
                g = lppix[1];
                b = lppix[2];

                int rl = 255;
                int gl = 248;
                int bl = 220;

                r = r * rl / 255;
                g = g * gl / 255;
                b = b * bl / 255;

                pix[j * w + i] = Color.argb(a, r, g, b);
            }
        }
    }

    // ノスタルジー風
    public void convert_nostalgia(int[] pix, int h, int w, double psize) {
        // Halves colourfulness through an HSV round trip, then applies halftone and a gamma-7
        // contrast curve; the second table is built with gamma 0 but never read.
        int i, j;
        int[] lppix = new int[3];
        int[] color_tbl = new int[256];
        int[] color_tbl2 = new int[256];

        int gamma = 7;
        int gamma2 = 0;

        // コントラストテーブル生成
        makeContrastTable(gamma, gamma2, color_tbl, color_tbl2);

        for (j = 0; j < h; ++j) {
            for (i = 0; i < w; ++i) {
                int point = pix[j * w + i];

                int a, r, g, b;
                a = Color.alpha(point);
                r = Color.red(point);
                g = Color.green(point);
                b = Color.blue(point);

                // 色相彩度計算
                int value = Math.max(r, Math.max(g, b));
                int min = Math.min(r, Math.min(g, b));

                double hue, satuation;
                if (value == min) {
                    hue = 0;
                } else {
                    // Hue lands in -60..60 when red is largest, 60..180 for green and 180..300 for
                    // blue, so it can be negative.
                    if (r >= g && r >= b) {
                        // rがMAXの場合左手法
                        hue = (60 * (g - b)) / (double) (value - min);
                    } else if (g >= r && g >= b) {
                        // gがMAXの場合左手法
                        hue = 120 + (60 * (b - r)) / (double) (value - min);
                    } else {
                        // bがMAXの場合左手法
                        hue = 240 + (60 * (r - g)) / (double) (value - min);
                    }
                }
                if (value == 0)
                    satuation = 0.0;
                else
                    satuation = ((double) value - min) / value;

                // ここの色相彩度を操作する satuationは0～1 hueは0～360
                satuation -= 0.5;// 少し低めにする（0以下の場合の対応）
                if (satuation < 0)
                    satuation = 0;
                if (satuation > 1.0)
                    satuation = 1.0;

                // 変換後に再度RGBへ
                if (satuation == 0) {
                    // 彩度が0の場合(無色、グレー)
                    r = g = b = value;
                } else {
                    // Java's % keeps the sign, so a hue of -30 gives sector -1, which falls to the
                    // default case, and f = 0.5. That matches hue 330, which lies in sector 5.
                    int h_i = (int) Math.floor(hue / 60) % 6;
                    double f = hue / 60 - h_i;
                    double p = value * (1 - satuation);
                    double q = value * (1 - f * satuation);
                    double t = value * (1 - (1 - f) * satuation);

                    switch (h_i) {
                    case 0:
                        r = value;
                        g = (int) t;
                        b = (int) p;
                        break;
                    case 1:
                        r = (int) q;
                        g = value;
                        b = (int) p;
                        break;
                    case 2:
                        r = (int) p;
                        g = value;
                        b = (int) t;
                        break;
                    case 3:
                        r = (int) p;
                        g = (int) q;
                        b = value;
                        break;
                    case 4:
                        r = (int) t;
                        g = (int) p;
                        b = value;
                        break;
                    default:
                        r = value;
                        g = (int) p;
                        b = (int) q;
                        break;
                    }
                }

                lppix[0] = r;
                lppix[1] = g;
                lppix[2] = b;

                // 網点変換
                halftone(lppix, i, j, psize, 140);

                r = lppix[0];
                g = lppix[1];
                b = lppix[2];

                // コントラスト変換
                r = color_tbl[r];
                g = color_tbl[g];
                b = color_tbl[b];

                pix[j * w + i] = Color.argb(a, r, g, b);
            }
        }
    }

    // シアン
    public void convert_cyan(int[] pix, int h, int w, double psize) {
        // Converts to a tinted monochrome, blends it with the luma, halftones it, then boosts
        // saturation and warms the result; the contrast tables built here are not applied.
        int i, j;
        int[] lppix = new int[3];
        int[] color_tbl = new int[256];
        int[] color_tbl2 = new int[256];

        int gamma = 5;
        int gamma2 = 5;

        // コントラストテーブル生成
        makeContrastTable(gamma, gamma2, color_tbl, color_tbl2);

        for (j = 0; j < h; ++j) {
            for (i = 0; i < w; ++i) {
                int point = pix[j * w + i];

                int a, r, g, b;
                a = Color.alpha(point);
                r = Color.red(point);
                g = Color.green(point);
                b = Color.blue(point);

                // 輝度(明るさ)計算
                int y = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                r = g = b = y;

                int rl = 50;
                int gl = 83;
                int bl = 106;

                r = (int) (r + rl - (r * rl / 255.0));
                g = (int) (g + gl - (g * gl / 255.0));
                b = (int) (b + bl - (b * bl / 255.0));

                // The channels are blended with the luma as the layer. With luma 100,
                // (130,150,164) becomes (105,129,145).
                if (r < 128) {
                    r = (r * y * 2) / 255;
                } else {
                    r = (r + y - (r * y / 255)) * 2 - 255;
                }
                if (g < 128) {
                    g = (g * y * 2) / 255;
                } else {
                    g = (g + y - (g * y / 255)) * 2 - 255;
                }
                if (b < 128) {
                    b = (b * y * 2) / 255;
                } else {
                    b = (b + y - (b * y / 255)) * 2 - 255;
                }

                lppix[0] = r;
                lppix[1] = g;
                lppix[2] = b;

                // 網点変換
                halftone(lppix, i, j, psize, 120);

                r = lppix[0];
                g = lppix[1];
                b = lppix[2];

                // 色相彩度計算
                int value = Math.max(r, Math.max(g, b));
                int min = Math.min(r, Math.min(g, b));

                double hue, satuation;
                if (value == min) {
                    hue = 0;
                } else {
                    if (r >= g && r >= b) {
                        // rがMAXの場合左手法
                        hue = (60 * (g - b)) / (double) (value - min);
                    } else if (g >= r && g >= b) {
                        // gがMAXの場合左手法
                        hue = 120 + (60 * (b - r)) / (double) (value - min);
                    } else {
                        // bがMAXの場合左手法
                        hue = 240 + (60 * (r - g)) / (double) (value - min);
                    }
                }
                if (value == 0)
                    satuation = 0.0;
                else
                    satuation = ((double) value - min) / value;

                // ここの色相彩度を操作する satuationは0～1 hueは0～360
                satuation *= 2.09;
                if (satuation > 1.0)
                    satuation = 1.0;

                // 変換後に再度RGBへ
                int h_i = (int) Math.floor(hue / 60);
                double f = hue / 60 - h_i;
                double p = value * (1 - satuation);
                double q = value * (1 - f * satuation);
                double t = value * (1 - (1 - f) * satuation);

                switch (h_i) {
                case 0:
                    r = value;
                    g = (int) t;
                    b = (int) p;
                    break;
                case 1:
                    r = (int) q;
                    g = value;
                    b = (int) p;
                    break;
                case 2:
                    r = (int) p;
                    g = value;
                    b = (int) t;
                    break;
                case 3:
                    r = (int) p;
                    g = (int) q;
                    b = value;
                    break;
                case 4:
                    r = (int) t;
                    g = (int) p;
                    b = value;
                    break;
                default:
                    r = value;
                    g = (int) p;
                    b = (int) q;
                    break;
                }

                // Reuses the rl, gl and bl variables for the same warm tint the other filters
                // apply last.
                rl = 255;
                gl = 248;
                bl = 220;

                r = r * rl / 255;
                g = g * gl / 255;
                b = b * bl / 255;

                pix[j * w + i] = Color.argb(a, r, g, b);
            }
        }
    }

    // シルバー
    public void convert_silver(int[] pix, int h, int w, double psize) {
        // Tints the luma grey with (90,80,120), blends it with the luma, halftones with layer 100,
        // applies a gamma-5 contrast curve and warms the result.
        int i, j;
        int[] lppix = new int[3];
        int[] color_tbl = new int[256];
        int[] color_tbl2 = new int[256];

        int gamma = 5;
        int gamma2 = 0;

        // コントラストテーブル生成
        makeContrastTable(gamma, gamma2, color_tbl, color_tbl2);

        for (j = 0; j < h; ++j) {
            for (i = 0; i < w; ++i) {
                int point = pix[j * w + i];

                int a, r, g, b;
                a = Color.alpha(point);
                r = Color.red(point);
                g = Color.green(point);
                b = Color.blue(point);

                // 輝度(明るさ)計算
                int y = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                r = g = b = y;

                int rl = 90;
                int gl = 80;
                int bl = 120;

                // 輝度と色を掛ける
                r = r + rl - (r * rl / 255);
                g = g + gl - (g * gl / 255);
                b = b + bl - (b * bl / 255);

                if (r < 128) {
                    r = (r * y * 2) / 255;
                } else {
                    r = (r + y - (r * y / 255)) * 2 - 255;
                }
                if (g < 128) {
                    g = (g * y * 2) / 255;
                } else {
                    g = (g + y - (g * y / 255)) * 2 - 255;
                }
                if (b < 128) {
                    b = (b * y * 2) / 255;
                } else {
                    b = (b + y - (b * y / 255)) * 2 - 255;
                }

                lppix[0] = r;
                lppix[1] = g;
                lppix[2] = b;

                // 網点変換
                halftone(lppix, i, j, psize, 100);

                r = lppix[0];
                g = lppix[1];
                b = lppix[2];

                // コントラスト変換
                r = color_tbl[r];
                g = color_tbl[g];
                b = color_tbl[b];

                rl = 255;
                gl = 248;
                bl = 220;

                r = r * rl / 255;
                g = g * gl / 255;
                b = b * bl / 255;

                pix[j * w + i] = Color.argb(a, r, g, b);
            }
        }
    }

    // セピア
    public void convert_cepia(int[] pix, int h, int w, double psize) {
        // Screens the luma grey with a brown (105,70,25) and blends it with the luma. It then
        // applies halftone with layer 120 and the warm tint; the gamma-6 tables are not applied.
        int i, j;
        int[] lppix = new int[3];
        int[] color_tbl = new int[256];
        int[] color_tbl2 = new int[256];

        int gamma = 6;
        int gamma2 = 0;

        // コントラストテーブル生成
        makeContrastTable(gamma, gamma2, color_tbl, color_tbl2);

        for (j = 0; j < h; ++j) {
            for (i = 0; i < w; ++i) {
                int point = pix[j * w + i];

                int a, r, g, b;
                a = Color.alpha(point);
                r = Color.red(point);
                g = Color.green(point);
                b = Color.blue(point);

                // 輝度(明るさ)計算
                int y = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                r = g = b = y;

                int rl = 105;
                int gl = 70;
                int bl = 25;

                // 輝度と色を掛ける
                r = r + rl - (r * rl / 255);
                g = g + gl - (g * gl / 255);
                b = b + bl - (b * bl / 255);

                if (r < 128) {
                    r = (r * y * 2) / 255;
                } else {
                    r = (r + y - (r * y / 255)) * 2 - 255;
                }
                if (g < 128) {
                    g = (g * y * 2) / 255;
                } else {
                    g = (g + y - (g * y / 255)) * 2 - 255;
                }
                if (b < 128) {
                    b = (b * y * 2) / 255;
                } else {
                    b = (b + y - (b * y / 255)) * 2 - 255;
                }

                lppix[0] = r;
                lppix[1] = g;
                lppix[2] = b;

                // 網点変換
                halftone(lppix, i, j, psize, 120);

                r = lppix[0];
                g = lppix[1];
                b = lppix[2];

                rl = 255;
                gl = 248;
                bl = 220;

                r = r * rl / 255;
                g = g * gl / 255;
                b = b * bl / 255;

                pix[j * w + i] = Color.argb(a, r, g, b);
            }
        }
    }

    // 色反転
    public void convert_normal2(int[] pix, int h, int w, double psize) {
        // XOR with 0xffffff flips only the colour bits, so each channel becomes 255 minus itself
        // and alpha is kept; 0xFF102030 becomes 0xFFEFDFCF.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pix[y * w + x] ^= 0xffffff;
            }
        }
    }

    // Bright
    public void convert_bright(int[] pix, int h, int w, double psize) {
        // Boosts saturation with a 3x3 channel matrix. psize is not read, so no halftone is
        // applied.
        int factor = 128;

        int pixelsize = w * h;
        int[] srcPix = pix;
        int[] effectedPix = new int[pixelsize];

        // Diagonal weight 1256 and off-diagonal -128 (per mille) make every row sum to 1000, so
        // greys keep their value.
        int level = 1000 + factor * 2; /* 変換マトリクスの係数 */
        int FACTOR_INV = factor * -1; /* 変換マトリクスの係数 */

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int idx = x + y * w;

                int alpha = Color.alpha(srcPix[idx]);
                int tmpR = Color.red(srcPix[idx]);
                int tmpG = Color.green(srcPix[idx]);
                int tmpB = Color.blue(srcPix[idx]);

                // (200,100,50) becomes (232,93,24), while (100,100,100) stays (100,100,100).
                // Negative sums truncate toward zero before the clamp.
                int effR = (tmpR * level + tmpG * FACTOR_INV + tmpB * FACTOR_INV) / 1000;
                int effG = (tmpR * FACTOR_INV + tmpG * level + tmpB * FACTOR_INV) / 1000;
                int effB = (tmpR * FACTOR_INV + tmpG * FACTOR_INV + tmpB * level) / 1000;

                // Every channel is clamped to 0..255 before packing, since the matrix can push
                // values past either end.
                if (effR < 0)
                    effR = 0;
                if (effR > 255)
                    effR = 255;
                if (effG < 0)
                    effG = 0;
                if (effG > 255)
                    effG = 255;
                if (effB < 0)
                    effB = 0;
                if (effB > 255)
                    effB = 255;
                pix[idx] = Color.argb(alpha, effR, effG, effB);
            }
        }
    }

    // Bluish
    public void convert_bluish(int[] pix, int h, int w, double psize) {
        // Darkens every channel by the same 128 and ignores psize, so no halftone is applied.
        int factor_r = -128;
        int factor_g = -128;
        int factor_b = -128;

        int pixelsize = w * h;
        int[] srcPix = pix;
        int[] effectedPix = new int[pixelsize];

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int idx = x + y * w;

                int alpha = Color.alpha(srcPix[idx]);
                int tmpR = Color.red(srcPix[idx]);
                int tmpG = Color.green(srcPix[idx]);
                int tmpB = Color.blue(srcPix[idx]);

                // (200,150,100) becomes (72,22,0); any channel of 128 or less ends at 0.
                tmpR = tmpR + factor_r;
                tmpG = tmpG + factor_g;
                tmpB = tmpB + factor_b;

                if (tmpR < 0)
                    tmpR = 0;
                if (tmpR > 255)
                    tmpR = 255;
                if (tmpG < 0)
                    tmpG = 0;
                if (tmpG > 255)
                    tmpG = 255;
                if (tmpB < 0)
                    tmpB = 0;
                if (tmpB > 255)
                    tmpB = 255;
                pix[idx] = Color.argb(alpha, tmpR, tmpG, tmpB);
            }
        }
    }

    // GoodOld
    public void convert_goodold(int[] pix, int h, int w, double psize) {
        // Lightens every channel by the same 64 and ignores psize, so no halftone is applied.
        int factor_r = 64;
        int factor_g = 64;
        int factor_b = 64;

        int pixelsize = w * h;
        int[] srcPix = pix;
        int[] effectedPix = new int[pixelsize];

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int idx = x + y * w;

                int alpha = Color.alpha(srcPix[idx]);
                int tmpR = Color.red(srcPix[idx]);
                int tmpG = Color.green(srcPix[idx]);
                int tmpB = Color.blue(srcPix[idx]);

                // (200,150,100) becomes (255,214,164); any channel of 191 or more ends at 255.
                tmpR = tmpR + factor_r;
                tmpG = tmpG + factor_g;
                tmpB = tmpB + factor_b;

                if (tmpR < 0)
                    tmpR = 0;
                if (tmpR > 255)
                    tmpR = 255;
                if (tmpG < 0)
                    tmpG = 0;
                if (tmpG > 255)
                    tmpG = 255;
                if (tmpB < 0)
                    tmpB = 0;
                if (tmpB > 255)
                    tmpB = 255;
                pix[idx] = Color.argb(alpha, tmpR, tmpG, tmpB);
            }
        }
    }

}

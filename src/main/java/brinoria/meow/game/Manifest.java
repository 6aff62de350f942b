/*
 * Holds the package's C2D_MESSAGE permission string as a constant.
 */
package brinoria.meow.game;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE =            "brinoria.meow.game.permission.C2D_MESSAGE";
    }
}

/*
 * One block of the data that AssetLoader keeps in its blocks array.
 */
package unnamed;

public final class DataBlock {
}

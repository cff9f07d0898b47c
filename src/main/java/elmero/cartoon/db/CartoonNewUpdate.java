/*
 * Wrapper holding an array of ChapterData items, with no error or paging fields.
 */
package elmero.cartoon.db;

public class CartoonNewUpdate {
	public ChapterData[] items;
}

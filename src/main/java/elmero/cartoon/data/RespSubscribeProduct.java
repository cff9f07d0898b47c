/*
 * Response to a product subscription, carrying only the base result fields.
 */
package elmero.cartoon.data;

public class RespSubscribeProduct extends RespBase {
}

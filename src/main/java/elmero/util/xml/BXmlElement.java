package elmero.util.xml;

public class BXmlElement {
}

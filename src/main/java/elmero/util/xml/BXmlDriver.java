package elmero.util.xml;

public class BXmlDriver {
}

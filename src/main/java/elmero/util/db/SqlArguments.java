package elmero.util.db;

public class SqlArguments {
}

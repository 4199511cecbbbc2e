/*
 * Converts an RTZ32 configuration object to and from a map of raw byte arrays keyed by table
 * number. serialize() builds one table object per number in a fixed list and stores each table's
 * bytes in the shared tables map. deserialize() walks the same number list, looks each number up
 * in that map, and has a freshly built table object write those bytes back into the configuration
 * held by this instance. The tables map is the only state passed between the two directions.
 * Because the map is public, it can be filled either by serialize() or by putting bytes into it
 * directly before deserialize() runs.
 */
package art.servers.rtzserver.controller;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_1;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_11_28;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_2;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_3;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_31;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_32;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_33;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_34;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_35;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_36;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_37;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_38_40;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_4;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_42;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_43;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_44;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_45;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_46;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_5;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_6;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table_7;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_91;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_92;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_93;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_94;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.RTZ32_Configuration_Table_95;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_65;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_66;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_67;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_68;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.microregulation.RTZ32_Configuration_Table_69;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_50;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_51;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_52;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.timetables.RTZ32_Configuration_Table_53_60;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_70;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_71;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_72;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_73;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_74;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_75;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_78;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_79;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_80;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_81;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.trolleygroups.RTZ32_Configuration_Table_82_85;

import java.util.HashMap;

public class Controller_RTZ32_Factory_Configuration {
    /**
     * Maps a table number to that table's bytes. A HashMap keeps no order, so code that needs the
     * tables in ascending number order must sort the keys itself. Putting the same number twice
     * keeps only the last array.
     */
    public HashMap<Integer, byte[]> tables = new HashMap<>();
    /**
     * Source for serialize() and target for deserialize(). deserialize() writes into this same
     * object and returns it rather than building a new one.
     */
    public RTZ32_Configuration configuration = null;

    /**
     * Stores the configuration that both directions work on. The tables map starts empty, so
     * deserialize() on a new instance visits every number, finds no bytes and returns the
     * configuration unchanged.
     */
    public Controller_RTZ32_Factory_Configuration(RTZ32_Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Fills tables with the numbers 1-7, 11-28, 31-40, 42-46, 50-60, 65-75, 78-85 and 95, in
     * ascending order. Each call goes through the private serialize(table), which keys the bytes
     * by the table's number field. A failure in any table stops the remaining ones, and entries
     * put before it stay in the map.
     */
    public void serialize() throws Exception {
        try {
            serialize(new RTZ32_Configuration_Table_1(1));
            serialize(new RTZ32_Configuration_Table_2(2));
            serialize(new RTZ32_Configuration_Table_3(3));
            serialize(new RTZ32_Configuration_Table_4(4));
            serialize(new RTZ32_Configuration_Table_5(5));
            serialize(new RTZ32_Configuration_Table_6(6));
            serialize(new RTZ32_Configuration_Table_7(7));

            // Numbers 11 to 28 share one table class that is given its number, so this loop adds
            // 18 entries. The same pattern holds for 38-40, 53-60 and 82-85 below.
            for (int i = 11; i <= 28; i++)
                serialize(new RTZ32_Configuration_Table_11_28(i));

            serialize(new RTZ32_Configuration_Table_31(31));
            serialize(new RTZ32_Configuration_Table_32(32));
            serialize(new RTZ32_Configuration_Table_33(33));
            serialize(new RTZ32_Configuration_Table_34(34));
            serialize(new RTZ32_Configuration_Table_35(35));
            serialize(new RTZ32_Configuration_Table_36(36));
            serialize(new RTZ32_Configuration_Table_37(37));

            for (int i = 38; i <= 40; i++)
                serialize(new RTZ32_Configuration_Table_38_40(i));

            serialize(new RTZ32_Configuration_Table_42(42));
            serialize(new RTZ32_Configuration_Table_43(43));
            serialize(new RTZ32_Configuration_Table_44(44));
            serialize(new RTZ32_Configuration_Table_45(45));
            serialize(new RTZ32_Configuration_Table_46(46));
            // 50, 51 and 52 each have a class of their own; the shared class starts at 53.
            serialize(new RTZ32_Configuration_Table_50(50));
            serialize(new RTZ32_Configuration_Table_51(51));
            serialize(new RTZ32_Configuration_Table_52(52));

            for (int i = 53; i <= 60; i++)
                serialize(new RTZ32_Configuration_Table_53_60(i));

            serialize(new RTZ32_Configuration_Table_65(65));
            serialize(new RTZ32_Configuration_Table_66(66));
            serialize(new RTZ32_Configuration_Table_67(67));
            serialize(new RTZ32_Configuration_Table_68(68));
            serialize(new RTZ32_Configuration_Table_69(69));

            serialize(new RTZ32_Configuration_Table_70(70));
            serialize(new RTZ32_Configuration_Table_71(71));
            serialize(new RTZ32_Configuration_Table_72(72));
            serialize(new RTZ32_Configuration_Table_73(73));
            serialize(new RTZ32_Configuration_Table_74(74));
            serialize(new RTZ32_Configuration_Table_75(75));

            serialize(new RTZ32_Configuration_Table_78(78));
            serialize(new RTZ32_Configuration_Table_79(79));
            serialize(new RTZ32_Configuration_Table_80(80));
            serialize(new RTZ32_Configuration_Table_81(81));

            // Four entries, 82 through 85, are built by one shared class; this is the last range
            // before 95.
            for (int i = 82; i <= 85; i++)
                serialize(new RTZ32_Configuration_Table_82_85(i));

            // Table 95 is the only number above 85 that serialize() produces; 91 to 94 are known
            // to deserialize(table) but are not added here.
            serialize(new RTZ32_Configuration_Table_95(95));
        } catch (Exception ex) {
            // The stack trace is printed and the same exception is rethrown, so the caller still
            // sees the failure even though the map may be only partly filled.
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Rebuilds configuration from the tables map using the same number ranges serialize() fills,
     * lower numbers first. Missing numbers are skipped, so a map holding only tables 1 and 95
     * passes just those two arrays on and leaves every other number untouched.
     */
    public RTZ32_Configuration deserialize() throws Exception {
        int i = 0;
        try {
            for (i = 1; i <= 7; i++)
                deserialize(configuration, i, tables.get(i));

            for (i = 11; i <= 28; i++)
                deserialize(configuration, i, tables.get(i));

            // This range covers 31-37, each with its own class, and 38-40, which share one class;
            // deserialize(table) tells them apart by number. Numbers 29-30, 41, 47-49, 61-64,
            // 76-77 and 86-94 are never requested here.
            for (i = 31; i <= 40; i++)
                deserialize(configuration, i, tables.get(i));

            for (i = 42; i <= 46; i++)
                deserialize(configuration, i, tables.get(i));

            for (i = 50; i <= 60; i++)
                deserialize(configuration, i, tables.get(i));

            for (i = 65; i <= 75; i++)
                deserialize(configuration, i, tables.get(i));

            for (i = 78; i <= 85; i++)
                deserialize(configuration, i, tables.get(i));

            // Table 95 stands alone after the last range, so it is fetched directly rather than by
            // a loop.
            i = 95;
            deserialize(configuration, 95, tables.get(95));

            // The returned object is the constructor's configuration instance, now holding
            // whatever the table objects wrote into it.
            return configuration;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Asks the table to produce its bytes from configuration and stores them under table.number,
     * replacing any earlier array for that number.
     */
    private void serialize(RTZ32_Configuration_Table table) throws Exception {
        tables.put(table.number, table.serialize(configuration));
    }

    /**
     * Maps a table number to the table class that reads it, then lets that object write data into
     * the given configuration. The class chosen here must match the one serialize() uses for the
     * same number, so a number added there also needs a branch here.
     */
    private void deserialize(RTZ32_Configuration configuration, int tableNumber, byte[] data) throws Exception {
        // A number absent from tables arrives as null and is skipped silently, which is how
        // deserialize() tolerates partial maps.
        if (data == null) return;

        RTZ32_Configuration_Table table = null;
        // The four shared ranges are tested before the switch because their classes take the
        // number as a parameter. For example, 17 matches the first range and yields a Table_11_28
        // for 17, while 31 fails all four tests and reaches the switch. The non-short-circuit &
        // gives the same result as && here, since both sides are plain comparisons.
        if ((tableNumber >= 11) & (tableNumber <= 28)) {
            table = new RTZ32_Configuration_Table_11_28(tableNumber);
        } else if ((tableNumber >= 38) & (tableNumber <= 40)) {
            table = new RTZ32_Configuration_Table_38_40(tableNumber);
        } else if ((tableNumber >= 53) & (tableNumber <= 60)) {
            table = new RTZ32_Configuration_Table_53_60(tableNumber);
        } else if ((tableNumber >= 82) & (tableNumber <= 85)) {
            table = new RTZ32_Configuration_Table_82_85(tableNumber);
        } else {
            // Each remaining listed number has its own class; numbers 91 to 94 resolve here as
            // well as 95.
            switch (tableNumber) {
                case 1:
                    table = new RTZ32_Configuration_Table_1(tableNumber);
                    break;
                case 2:
                    table = new RTZ32_Configuration_Table_2(tableNumber);
                    break;
                case 3:
                    table = new RTZ32_Configuration_Table_3(tableNumber);
                    break;
                case 4:
                    table = new RTZ32_Configuration_Table_4(tableNumber);
                    break;
                case 5:
                    table = new RTZ32_Configuration_Table_5(tableNumber);
                    break;
                case 6:
                    table = new RTZ32_Configuration_Table_6(tableNumber);
                    break;
                case 7:
                    table = new RTZ32_Configuration_Table_7(tableNumber);
                    break;
                case 31:
                    table = new RTZ32_Configuration_Table_31(tableNumber);
                    break;
                case 32:
                    table = new RTZ32_Configuration_Table_32(tableNumber);
                    break;
                case 33:
                    table = new RTZ32_Configuration_Table_33(tableNumber);
                    break;
                case 34:
                    table = new RTZ32_Configuration_Table_34(tableNumber);
                    break;
                case 35:
                    table = new RTZ32_Configuration_Table_35(tableNumber);
                    break;
                case 36:
                    table = new RTZ32_Configuration_Table_36(tableNumber);
                    break;
                case 37:
                    table = new RTZ32_Configuration_Table_37(tableNumber);
                    break;
                case 42:
                    table = new RTZ32_Configuration_Table_42(tableNumber);
                    break;
                case 43:
                    table = new RTZ32_Configuration_Table_43(tableNumber);
                    break;
                case 44:
                    table = new RTZ32_Configuration_Table_44(tableNumber);
                    break;
                case 45:
                    table = new RTZ32_Configuration_Table_45(tableNumber);
                    break;
                case 46:
                    table = new RTZ32_Configuration_Table_46(tableNumber);
                    break;
                case 50:
                    table = new RTZ32_Configuration_Table_50(tableNumber);
                    break;
                case 51:
                    table = new RTZ32_Configuration_Table_51(tableNumber);
                    break;
                case 52:
                    table = new RTZ32_Configuration_Table_52(tableNumber);
                    break;
                case 65:
                    table = new RTZ32_Configuration_Table_65(tableNumber);
                    break;
                case 66:
                    table = new RTZ32_Configuration_Table_66(tableNumber);
                    break;
                case 67:
                    table = new RTZ32_Configuration_Table_67(tableNumber);
                    break;
                case 68:
                    table = new RTZ32_Configuration_Table_68(tableNumber);
                    break;
                case 69:
                    table = new RTZ32_Configuration_Table_69(tableNumber);
                    break;
                case 70:
                    table = new RTZ32_Configuration_Table_70(tableNumber);
                    break;
                case 71:
                    table = new RTZ32_Configuration_Table_71(tableNumber);
                    break;
                case 72:
                    table = new RTZ32_Configuration_Table_72(tableNumber);
                    break;
                case 73:
                    table = new RTZ32_Configuration_Table_73(tableNumber);
                    break;
                case 74:
                    table = new RTZ32_Configuration_Table_74(tableNumber);
                    break;
                case 75:
                    table = new RTZ32_Configuration_Table_75(tableNumber);
                    break;
                case 78:
                    table = new RTZ32_Configuration_Table_78(tableNumber);
                    break;
                case 79:
                    table = new RTZ32_Configuration_Table_79(tableNumber);
                    break;
                case 80:
                    table = new RTZ32_Configuration_Table_80(tableNumber);
                    break;
                case 81:
                    table = new RTZ32_Configuration_Table_81(tableNumber);
                    break;
                case 91:
                    table = new RTZ32_Configuration_Table_91(tableNumber);
                    break;
                case 92:
                    table = new RTZ32_Configuration_Table_92(tableNumber);
                    break;
                case 93:
                    table = new RTZ32_Configuration_Table_93(tableNumber);
                    break;
                case 94:
                    table = new RTZ32_Configuration_Table_94(tableNumber);
                    break;
                case 95:
                    table = new RTZ32_Configuration_Table_95(tableNumber);
                    break;
                // Any other number, such as 8 or 41, gets the base table class, so table is never
                // null when it reaches the lines below.
                default:
                    table = new RTZ32_Configuration_Table(tableNumber);
                    break;
            }
        }
        // Assigned after construction so the table carries the requested number, whatever its
        // constructor stored.
        table.number = tableNumber;
        // Any exception from the table propagates to deserialize(), which prints it and rethrows,
        // stopping the remaining numbers.
        table.deserialize(configuration, data);
    }
}

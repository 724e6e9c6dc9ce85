/*
 * ORMLite entity for the weighing_itens table that ties one stored DisplayData reading to its
 * Weighing, with a status and an amount. It also holds SQL text for three SQLite triggers and
 * their drop statements. The insert trigger adds an item's amount to the parent's registered_count
 * when the item is inserted as registered. One update trigger adds the new amount when an item
 * moves into registered. The other subtracts the old amount when it moves out. The triggers are
 * created by name with IF NOT EXISTS.
 */
package br.com.daltanor.mobyslite.pojos;

import br.com.daltanor.mobyslite.enums.ItemStatusEnum;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "weighing_itens")
public class WeighingItem {

    public static final String WEIGHING_ITEM_TABLE_NAME = "weighing_itens";
    public static final String WEIGHING_ITEM_FIELD_AMOUNT = "amount";
    public static final String WEIGHING_ITEM_STATUS = "status";

    /**
     * Column holding the parent weighing's id; every trigger updates the weighing row whose id
     * equals NEW.weighing_id.
     */
    public static final String WEIGHING_ID_FIELD_NAME = "weighing_id";

    /**
     * Adds NEW.amount only when the inserted row's status equals the enum name registered. For
     * example, inserting a registered item with amount 2 raises a count of 5 to 7, while an item
     * inserted with the default status leaves the count alone.
     */
    public static final String WEIGHING_ITEM_COUNT_TRIGGER_INSERT_SQL_CREATE =
            "CREATE TRIGGER IF NOT EXISTS " +
                    "update_registered_count_insert AFTER INSERT ON " + WEIGHING_ITEM_TABLE_NAME + " " +
                    "FOR EACH ROW " +
                    "BEGIN UPDATE weighing set " + Weighing.REGISTERED_COUNT_FIELD_NAME + " " +
                    " = " + Weighing.REGISTERED_COUNT_FIELD_NAME + " + NEW." + WEIGHING_ITEM_FIELD_AMOUNT + " " +
                    "WHERE NEW." + WEIGHING_ITEM_STATUS + " = '" + ItemStatusEnum.registered.name() + "' " +
                    "AND weighing.id = NEW." + WEIGHING_ID_FIELD_NAME + ";" +
                    "END;";

    /**
     * Runs on every update of an item row but adds NEW.amount only on a change from another status
     * to registered; for example, moving an item with amount 4 into registered raises the parent's
     * count by 4.
     */
    public static final String WEIGHING_ITEM_COUNT_INCREMENT_TRIGGER_UPDATE_SQL_CREATE =
            "CREATE TRIGGER IF NOT EXISTS " +
                "update_registered_count_increment_update AFTER UPDATE ON " + WEIGHING_ITEM_TABLE_NAME + " " +
                "FOR EACH ROW " +
                "BEGIN UPDATE weighing set " + Weighing.REGISTERED_COUNT_FIELD_NAME + " " +
                " = " + Weighing.REGISTERED_COUNT_FIELD_NAME + " + NEW." + WEIGHING_ITEM_FIELD_AMOUNT +
                " WHERE NEW." + WEIGHING_ITEM_STATUS + " = '" + ItemStatusEnum.registered + "' " +
                "AND OLD." + WEIGHING_ITEM_STATUS + " != '" + ItemStatusEnum.registered + "' " +
                "AND weighing.id = NEW." + WEIGHING_ID_FIELD_NAME + ";" +
                "END;";

    /**
     * Subtracts OLD.amount, the amount that was added, only when the status moves from registered
     * to something else. An update that keeps the status registered and changes only the amount
     * leaves the count unchanged.
     */
    public static final String WEIGHING_ITEM_COUNT_DECREMENT_TRIGGER_UPDATE_SQL_CREATE =
            "CREATE TRIGGER IF NOT EXISTS " +
            "update_registered_count_decrement_update AFTER UPDATE ON " + WEIGHING_ITEM_TABLE_NAME + " " +
                    "FOR EACH ROW " +
                    "BEGIN UPDATE weighing set " + Weighing.REGISTERED_COUNT_FIELD_NAME + " " +
                    " = " + Weighing.REGISTERED_COUNT_FIELD_NAME + " - OLD." + WEIGHING_ITEM_FIELD_AMOUNT +
                    " WHERE NEW." + WEIGHING_ITEM_STATUS + " != '" + ItemStatusEnum.registered + "' " +
                    "AND OLD." + WEIGHING_ITEM_STATUS + " = '" + ItemStatusEnum.registered + "' " +
                    "AND weighing.id = NEW." + WEIGHING_ID_FIELD_NAME + ";" +
                    "END;";

    /**
     * The names match those in the CREATE statements; because creation uses IF NOT EXISTS, edited
     * trigger SQL replaces an existing trigger only after the matching drop has run.
     */
    public static final String WEIGHING_ITEM_COUNT_TRIGGER_INSERT_SQL_DROP =
            "DROP TRIGGER IF EXISTS update_registered_count_insert";
    public static final String WEIGHING_ITEM_COUNT_DECREMENT_TRIGGER_UPDATE_SQL_DROP =
            "DROP TRIGGER IF EXISTS update_registered_count_decrement_update";
    public static final String WEIGHING_ITEM_COUNT_INCREMENT_TRIGGER_UPDATE_SQL_DROP =
            "DROP TRIGGER IF EXISTS update_registered_count_increment_update";

    @DatabaseField(generatedId = true)
    private Integer id; //generated id

    /**
     * Required reference stored as the reading's id; foreignAutoRefresh loads the full DisplayData
     * whenever the item is read.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private DisplayData displayData;

    /**
     * Required and stored in weighing_id, the column that both the triggers and Weighing's foreign
     * collection rely on.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh=true, columnName = WEIGHING_ID_FIELD_NAME)
    private Weighing weighing;

    /**
     * New items start as weighted, so they add nothing to the parent's count until their status
     * becomes registered.
     */
    @DatabaseField(columnName = WEIGHING_ITEM_STATUS)
    private ItemStatusEnum status = ItemStatusEnum.weighted;

    @DatabaseField
    private Date deviceDate;

    /**
     * Defaults to 1 and is the value the triggers add to or subtract from the parent's
     * registered_count.
     */
    @DatabaseField(columnName = WEIGHING_ITEM_FIELD_AMOUNT)
    private int amount = 1;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public DisplayData getDisplayData() {
        return displayData;
    }

    public void setDisplayData(DisplayData displayData) {
        this.displayData = displayData;
    }

    public Weighing getWeighing() {
        return weighing;
    }

    public void setWeighing(Weighing weighing) {
        this.weighing = weighing;
    }

    public ItemStatusEnum getStatus() {
        return status;
    }

    /**
     * Saving a status change into or out of registered is what moves the parent's
     * registered_count, through the update triggers; a Weighing already held in memory keeps its
     * old count until it is read again.
     */
    public void setStatus(ItemStatusEnum status) {
        this.status = status;
    }

    public Date getDeviceDate() {
        return deviceDate;
    }

    public void setDeviceDate(Date deviceDate) {
        this.deviceDate = deviceDate;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}

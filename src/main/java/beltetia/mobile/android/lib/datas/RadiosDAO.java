package beltetia.mobile.android.lib.datas;

import java.util.List;

/**
 * Accès aux radios chargées (implémenté par Radios).
 */
public interface RadiosDAO {
    List<Radio> getIndesRadios();
}

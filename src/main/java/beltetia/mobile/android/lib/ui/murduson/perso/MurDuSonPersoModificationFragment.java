/*
 * Runs the screen for creating or editing the personal favourites selection held in Utils.datas.
 * onCreateView initialises that shared selection and wires four tab labels to a ViewPager whose
 * adapter builds one page fragment per category; onDestroy resets the selection. Validate, delete,
 * exit and back all reuse one confirmation overlay taken from the activity's layout. Each path
 * sets the overlay text, attaches one inner listener to both the yes and no buttons and shows the
 * overlay; that listener acts on the button chosen, hides the overlay and detaches itself. Bus
 * events refresh the box icon and hide the button bar while artist suggestions are shown.
 */
package beltetia.mobile.android.lib.ui.murduson.perso;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.MdsPersoFavoris;
import beltetia.mobile.android.lib.events.EstatClickEvent;
import beltetia.mobile.android.lib.events.FavorisBoxUpdateEvent;
import beltetia.mobile.android.lib.events.GoToEvent;
import beltetia.mobile.android.lib.events.MdsPersoArtisteSuggestEvent;
import beltetia.mobile.android.lib.events.TutorielEvent;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.ui.utils.InAppNotif;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

public class MurDuSonPersoModificationFragment extends LesIndesFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

       /* --------------------------------------------------------------------------
       --
       -- Constantes
       --
       --------------------------------------------------------------------------
       */

    private static final int TAB_COUNT = 4;

       /* --------------------------------------------------------------------------
       --
       -- Attributs
       --
       --------------------------------------------------------------------------
       */

    private View root;
    private View buttonBar;
    /**
     * The overlay views are looked up in the activity, not in this fragment's view, so the overlay
     * is shared with the host screen. They stay null until onCreateView has run.
     */
    private View confirmationLayer;
    private TextView confirmationText;
    private View confirmationYes;
    private View confirmationNo;

    /**
     * One listener per kind of confirmation, all created in onCreateView; the one in use is put on
     * the shared yes and no buttons only while its overlay is showing.
     */
    private OnSaveClickListener onSaveClickListener;
    private OnExitClickListener onExitClickListener;
    private OnDeleteClickListener onDeleteClickListener;
    private OnKeepFavoritesClickListener onKeepFavoritesClickListener;

    private ImageView boutonCoupDoeil;

    private ViewPager viewPager;
    /**
     * Index i matches pager position i: 0 radios, 1 webradios, 2 ambiances, 3 artists. onClick and
     * onPageSelected both rely on this order.
     */
    private TextView[] tabTextViews = new TextView[TAB_COUNT];
    private ImageView[] tabIndicatorViews = new ImageView[TAB_COUNT];

       /* --------------------------------------------------------------------------
       --
       -- Initialisations
       --
       --------------------------------------------------------------------------
        */

    private void updateImageBox() {
        // The empty-box drawable shows when the selection has no favourites, the full box
        // otherwise. This runs at creation and again on each FavorisBoxUpdateEvent.
        boutonCoupDoeil.setImageResource(Utils.datas.getMdsPersoFavoris().isEmpty() ? R.drawable.mdsp_box_vide : R.drawable.mdsp_box_pleine);
    }

       /* --------------------------------------------------------------------------
       --
       -- Surcharges
       --
       --------------------------------------------------------------------------
        */

    /* --------------------------------------------------------------------------------
         --
         -- LesIndesFragment
         --
         --------------------------------------------------------------------------------
    */

    @Override public String getTitle() {
        // The modification title is used only when a selection exists and is not a new one; a null
        // selection or a creation gets the creation title.
        MdsPersoFavoris mdsPersoFavoris = Utils.datas.getMdsPersoFavoris();
        if (mdsPersoFavoris != null && !mdsPersoFavoris.isCreation())
            return getString(R.string.mdsperso_modification_titre);
        else
            return getString(R.string.mdsperso_creation_titre);
    }

    @Override public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
        // This editor reports no streaming screen.
        return null;
    }

    @Override public boolean backRequested() {
        // Back goes through the same check as an explicit exit, so unsaved changes always get a
        // confirmation before leaving.
        return exitRequested();
    }

    @Override public boolean exitRequested() {
        // With unsaved changes this shows the overlay, worded for creation or modification, and
        // returns false so the caller does not leave yet. OnExitClickListener then pops the back
        // stack only on yes. Without changes the superclass decides.
        if (Utils.datas.getMdsPersoFavoris().isModified()) {
            confirmationText.setText(getString(Utils.datas.getMdsPersoFavoris().isCreation() ? R.string.mdsperso_creation_quitter : R.string.mdsperso_modification_quitter));
            confirmationYes.setOnClickListener(onExitClickListener);
            confirmationNo.setOnClickListener(onExitClickListener);
            confirmationLayer.setVisibility(View.VISIBLE);
            return false;
        }
        return super.exitRequested();
    }

    /* --------------------------------------------------------------------------------
    --
    -- OnClickListener
    --
    --------------------------------------------------------------------------------
    */

    @Override public void onClick(View view) {
        // Clicks are told apart by view id: validate, delete, preview box and the four tab labels.
        if (view.getId() == R.id.murduson_perso_modif_valider) {
            //On verifie si la liste de favoris est vide
            MdsPersoFavoris mdsPersoFavoris = Utils.datas.getMdsPersoFavoris();
            // A new selection cannot be validated with no favourites. An existing selection that
            // has been emptied still goes on to the save confirmation.
            if (mdsPersoFavoris.isCreation() && mdsPersoFavoris.isEmpty())
                InAppNotif.doError(getActivity(), getString(R.string.mdsperso_creation_aucun_favori));
            else {
                // The validation click is tracked before deciding whether to confirm, so it is
                // counted even when nothing changed.
                Utils.events.post(new EstatClickEvent("mur perso", "validation", Utils.datas.getMdsPersoFavoris().isCreation() ? "creation" : "modification"));
                // Only a changed selection needs a save confirmation; an unchanged one just closes
                // the screen.
                if (Utils.datas.getMdsPersoFavoris().isModified()) {
                    confirmationText.setText(getString(mdsPersoFavoris.isCreation() ? R.string.mdsperso_creation_confirmation : R.string.mdsperso_modification_confirmation));
                    confirmationYes.setOnClickListener(onSaveClickListener);
                    confirmationNo.setOnClickListener(onSaveClickListener);
                    confirmationLayer.setVisibility(View.VISIBLE);
                } else
                    getActivity().getSupportFragmentManager().popBackStack();
            }
        } else if (view.getId() == R.id.murduson_perso_modif_supprimer) {
            // Deletion is always confirmed. The button only gets this fragment as its listener for
            // a selection that is not a creation (see onCreateView).
            confirmationText.setText(getString(R.string.mdsperso_suppression_confirmation));
            confirmationYes.setOnClickListener(onDeleteClickListener);
            confirmationNo.setOnClickListener(onDeleteClickListener);
            confirmationLayer.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.murduson_perso_modif_coup_doeil) {
            // The preview screen is opened through the event bus rather than directly.
            Utils.events.post(new GoToEvent(new MurDuSonPersoModificationCoupdoeilFragment(), true));
        } else if (view.getId() == R.id.mdsperso_modif_tab_radios) {
            // Tab label clicks only move the pager. onPageSelected then does the tracking and
            // recolours the labels.
            viewPager.setCurrentItem(0);
        } else if (view.getId() == R.id.mdsperso_modif_tab_webradios) {
            viewPager.setCurrentItem(1);
        } else if (view.getId() == R.id.mdsperso_modif_tab_ambiances) {
            viewPager.setCurrentItem(2);
        } else if (view.getId() == R.id.mdsperso_modif_tab_artistes) {
            viewPager.setCurrentItem(3);
        }

    }

       /* --------------------------------------------------------------------------
       --
       -- Cycle de vie
       --
       --------------------------------------------------------------------------
        */

    @Override @Nullable public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //On initialise les favoris
        trackPage("mur perso", "edition", "radios");
        // The radios page is tracked here because it is the page shown first.
        getTrackingUtils().sendFragmentStart(MurDuSonPersoModificationRadiosFragment.class);
        // This must run before any getMdsPersoFavoris call below, since the delete button
        // visibility and updateImageBox both read the selection.
        Utils.datas.initMdsPersoFavoris();

        //On charge la vue
        root = inflater.inflate(R.layout.murduson_perso_modification, container, false);

        buttonBar = root.findViewById(R.id.murduson_perso_modif_buttons);
        onSaveClickListener = new OnSaveClickListener(this);
        onExitClickListener = new OnExitClickListener(this);
        onDeleteClickListener = new OnDeleteClickListener(this);
        onKeepFavoritesClickListener = new OnKeepFavoritesClickListener(this);
        // The overlay views are fetched from the activity, so the activity layout must contain
        // them.
        confirmationLayer = getActivity().findViewById(R.id.confirmation_layer);
        confirmationText = (TextView) getActivity().findViewById(R.id.confirmation_text);
        confirmationYes = getActivity().findViewById(R.id.confirmation_oui);
        confirmationNo = getActivity().findViewById(R.id.confirmation_non);

        tabIndicatorViews[0] = (ImageView) root.findViewById(R.id.mdsperso_modif_tab_indicator_radios);
        tabIndicatorViews[1] = (ImageView) root.findViewById(R.id.mdsperso_modif_tab_indicator_webradios);
        tabIndicatorViews[2] = (ImageView) root.findViewById(R.id.mdsperso_modif_tab_indicator_ambiances);
        tabIndicatorViews[3] = (ImageView) root.findViewById(R.id.mdsperso_modif_tab_indicator_artistes);

        tabTextViews[0] = (TextView) root.findViewById(R.id.mdsperso_modif_tab_radios);
        tabTextViews[1] = (TextView) root.findViewById(R.id.mdsperso_modif_tab_webradios);
        tabTextViews[2] = (TextView) root.findViewById(R.id.mdsperso_modif_tab_ambiances);
        tabTextViews[3] = (TextView) root.findViewById(R.id.mdsperso_modif_tab_artistes);

        // Each label sends its clicks to onClick, which maps its id to a pager position.
        for (int i = 0; i < 4; i++) {
            tabTextViews[i].setOnClickListener(this);
        }

        viewPager = (ViewPager) root.findViewById(R.id.mdsperso_modif_pager);
        viewPager.addOnPageChangeListener(this);
        // The child fragment manager ties the page fragments to this fragment's lifecycle instead
        // of the activity's.
        viewPager.setAdapter(new MdsPersoModificationPagerAdapter(this, getChildFragmentManager()));

        TabLayout tabs = (TabLayout) root.findViewById(R.id.mdsperso_modif_tabs);
        tabs.setupWithViewPager(viewPager);

        //On initialise le bouton d'aperçu des favoris (boite vide ou pleine)
        boutonCoupDoeil = (ImageView) root.findViewById(R.id.murduson_perso_modif_coup_doeil);
        updateImageBox();
        boutonCoupDoeil.setOnClickListener(this);
        root.findViewById(R.id.murduson_perso_modif_valider).setOnClickListener(this);
        View deleteButton = root.findViewById(R.id.murduson_perso_modif_supprimer);
        // A new selection has nothing stored to delete, so the button is hidden and gets no
        // listener.
        if (Utils.datas.getMdsPersoFavoris().isCreation())
            deleteButton.setVisibility(View.GONE);
        else {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
        }

        // The selection tutorial is shown once, only if it has not been seen yet.
        TutorielEvent.showIfNotSeen(TutorielEvent.TUTORIEL_MDSP_SELECTION);

        return root;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Resetting after super.onDestroy() means the next opening starts again from
        // initMdsPersoFavoris instead of reusing this edit.
        Utils.datas.resetMdsPersoFavoris();
    }

       /* --------------------------------------------------------------------------
       --
       -- Listeners BUS
       --
       --------------------------------------------------------------------------
        */

    @Subscribe
    public void onFavorisBoxUpdateEvent(FavorisBoxUpdateEvent event) {
        updateImageBox();
    }

    @Subscribe
    public void onMdsPersoArtisteSuggestEvent(MdsPersoArtisteSuggestEvent event) {
        // The save and delete bar is hidden while the artist page shows suggestions, and comes
        // back when they close.
        buttonBar.setVisibility(event.isSuggestionsShown() ? View.GONE : View.VISIBLE);
    }

        /* --------------------------------------------------------------------------
        --
        -- Listener ViewPager
        --
        --------------------------------------------------------------------------
        */

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The loop visits every tab. Only the selected one is tracked, highlighted and shows its
     * indicator; every other tab is dimmed and its indicator hidden. Example: position 2 tracks
     * ambiances, highlights label 2 and dims labels 0, 1 and 3.
     */
    @Override public void onPageSelected(int position) {
        for (int i = 0; i < TAB_COUNT; i++) {
            if (i == position) {
                switch (i) {
                    case 0:
                        trackPage("mur perso", "edition", "radios");
                        getTrackingUtils().sendFragmentStart(MurDuSonPersoModificationRadiosFragment.class);
                        break;
                    case 1:
                        trackPage("mur perso", "edition", "webradios");
                        getTrackingUtils().sendFragmentStart(MurDuSonPersoModificationWebradiosFragment.class);
                        break;
                    case 2:
                        trackPage("mur perso", "edition", "ambiances");
                        getTrackingUtils().sendFragmentStart(MurDuSonPersoModificationAmbiancesFragment.class);
                        break;
                    case 3:
                        trackPage("mur perso", "edition", "artistes");
                        getTrackingUtils().sendFragmentStart(MurDuSonPersoModificationArtistesFragment.class);
                        break;
                }

                tabTextViews[i].setTextColor(getResources().getColor(R.color.titre_inverse));
                tabIndicatorViews[i].setVisibility(View.VISIBLE);

            } else {
                tabTextViews[i].setTextColor(getResources().getColor(R.color.ficheartiste_recherche));
                tabIndicatorViews[i].setVisibility(View.GONE);
            }
        }
    }

    @Override public void onPageScrollStateChanged(int state) {
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override public void onStop() {
        super.onStop();
    }

       /* --------------------------------------------------------------------------
       --
       -- ViewPager Adapter
       --
       --------------------------------------------------------------------------
        */

    private class MdsPersoModificationPagerAdapter extends FragmentPagerAdapter {
        private Fragment parent;

        private MdsPersoModificationPagerAdapter(Fragment s, FragmentManager fragmentManager) {
            super(fragmentManager);
            parent = s;
        }

        /**
         * Any position other than 0, 1 or 2 gives the artists page, which covers position 3.
         * FragmentPagerAdapter calls this only when no fragment for that position is already in
         * the manager.
         */
        @Override public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new MurDuSonPersoModificationRadiosFragment();
                case 1:
                    return new MurDuSonPersoModificationWebradiosFragment();
                case 2:
                    return new MurDuSonPersoModificationAmbiancesFragment();
                default:
                    return new MurDuSonPersoModificationArtistesFragment();
            }
        }

        @Override public int getCount() {
            return TAB_COUNT;
        }
    }

       /* --------------------------------------------------------------------------
       --
       -- Listeners internes
       --
       --------------------------------------------------------------------------
        */

    private class OnSaveClickListener implements View.OnClickListener {
        private Fragment parent;

        private OnSaveClickListener(Fragment s) {
            parent = s;
        }

        @Override public void onClick(View view) {
            // The modified flag is cleared for both answers. After a refused save, a later exit
            // therefore leaves without asking again.
            Utils.datas.getMdsPersoFavoris().setModified(false);
            if (view.getId() == R.id.confirmation_oui) {
                // Confirming a creation moves on to MurDuSonPersoCreationFragment instead of
                // saving here. Confirming a modification saves, notifies success and closes the
                // screen.
                if (Utils.datas.getMdsPersoFavoris().isCreation()) {
                    Utils.events.post(new GoToEvent(new MurDuSonPersoCreationFragment(), true));
                } else {
                    Utils.datas.saveMyPerso(getActivity());
                    InAppNotif.doSuccess(getActivity(), getString(R.string.mdsperso_modifie));
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
            // Every path hides the overlay and removes the listeners, so the shared buttons never
            // keep a stale action for the next confirmation.
            confirmationLayer.setVisibility(View.GONE);
            confirmationYes.setOnClickListener(null);
            confirmationNo.setOnClickListener(null);
        }
    }

    private class OnDeleteClickListener implements View.OnClickListener {
        private Fragment parent;

        private OnDeleteClickListener(Fragment s) {
            parent = s;
        }

        @Override public void onClick(View view) {
            if (view.getId() == R.id.confirmation_oui) {
                // The selection is deleted and then marked unmodified before the screen is popped;
                // a no answer changes nothing.
                Utils.datas.deleteMyPerso(Utils.datas.getMdsPersoFavoris(), getActivity());
                Utils.datas.getMdsPersoFavoris().setModified(false);
                getActivity().getSupportFragmentManager().popBackStack();
            }
            confirmationLayer.setVisibility(View.GONE);
            confirmationYes.setOnClickListener(null);
            confirmationNo.setOnClickListener(null);
        }
    }

    private class OnExitClickListener implements View.OnClickListener {
        private Fragment parent;

        private OnExitClickListener(Fragment s) {
            parent = s;
        }

        @Override public void onClick(View view) {
            if (view.getId() == R.id.confirmation_oui) {
                // Yes drops the changes and leaves. No only closes the overlay, keeps the user on
                // the screen and leaves the changes marked as unsaved.
                Utils.datas.getMdsPersoFavoris().setModified(false);
                getActivity().getSupportFragmentManager().popBackStack();
            }
            confirmationLayer.setVisibility(View.GONE);
            confirmationYes.setOnClickListener(null);
            confirmationNo.setOnClickListener(null);
        }
    }

    private class OnKeepFavoritesClickListener implements View.OnClickListener {
        private Fragment parent;

        private OnKeepFavoritesClickListener(Fragment s) {
            parent = s;
        }

        @Override public void onClick(View view) {
            // As with save, the flag is cleared for both answers, and only yes pops the screen.
            Utils.datas.getMdsPersoFavoris().setModified(false);
            if (view.getId() == R.id.confirmation_oui) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            confirmationLayer.setVisibility(View.GONE);
            confirmationYes.setOnClickListener(null);
            confirmationNo.setOnClickListener(null);
        }
    }
}

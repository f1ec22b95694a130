package beltetia.mobile.android.lib.datas;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * A radio station as read from the radio list data. It is Serializable, so for a Radio to be
 * written out, every field type, including the list elements, must be serializable too.
 */
public class Radio implements CritereMDSP, Serializable {
    /**
     * Kept at 1. If the fields change and this does not, reading back Radio objects written with
     * the old fields can fail or lose data.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = LogUtils.getLogTag(Radio.class);
    private List<AmbianceListe> ambiances;
    private Integer ordre;
    private boolean vintage;
    private boolean fichierClasse;
    private List<DepartementFavori> departementsFavoris;
    private String description;
    private String estat;
    private boolean ficheAutorisee;
    private boolean flashInfos;
    private boolean flashMeteo;
    private List<Flux> fluxDepartementaux;
    private Flux fluxNational;
    private String forceMetasArtist;
    private String forceMetasCover;
    private String forceMetasTitle;
    private List<Frequence> frequences;
    private List<Genre> genres;
    private String id;
    private String identifiant;
    private String logoId;
    /**
     * Boxed Boolean, so it is null when the data leaves it out. Unboxing it without a null check
     * throws.
     */
    private Boolean miseEnAvant;
    private String nom;
    private String parentRadioId;
    private boolean radioPublicitaire;
    private boolean radioSociale;
    private boolean retournementAutorise;
    private String slogan;
    private List<ThemeListe> themes;
    private String urlFacebook;
    private String urlSite;
    private String urlTwitter;
    private boolean webRadio;

    /**
     * @return the ambiances
     */
    public List<AmbianceListe> getAmbiances() {
        return ambiances;
    }

    /**
     * @return the departementsFavoris
     */
    public List<DepartementFavori> getDepartementsFavoris() {
        return departementsFavoris;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the estat
     */
    public String getEstat() {
        return estat;
    }

    /**
     * @return le flux (départemental ou national) à utiliser
     */
    public Flux getFlux() {
        // Only values above 0 count as a selected department; 0 or a negative value means none is
        // chosen.
        final int idDepartement = Utils.datas.getDepartement();

        // Example: with department 33 and departmental flux for 40 and 33, the 33 flux is
        // returned. With department 12, or 0, fluxNational is returned instead.
        if (idDepartement > 0) {
            // A null fluxDepartementaux is treated as an empty list. If
            // several flux share the department, the first one in the list wins.
            for (final Flux flux : getFluxDepartementaux() == null ? new ArrayList<Flux>() : getFluxDepartementaux()) {
                if (flux.getDept() == idDepartement) {
                    Log.d(TAG, "Flux du département " + idDepartement
                        + " => Flux départemental");
                    return flux;
                }
            }
            Log.d(TAG, "Pas de flux départemental " + idDepartement
                + " => Flux national");
        } else {
            Log.d(TAG, "Pas de département => Flux national");
        }
        // Reached when no department is set or none matches it. Returns null if fluxNational was
        // never set.
        return getFluxNational();
    }

    /**
     * @return the flux départementaux
     */
    public List<Flux> getFluxDepartementaux() {
        return fluxDepartementaux;
    }

    /**
     * @return the fluxNational
     */
    public Flux getFluxNational() {
        return fluxNational;
    }

    /**
     * @return the forceMetasArtist
     */
    public String getForceMetasArtist() {
        return forceMetasArtist;
    }

    /**
     * @return the forceMetasCover
     */
    public String getForceMetasCover() {
        return forceMetasCover;
    }

    /**
     * @return the forceMetasTitle
     */
    public String getForceMetasTitle() {
        return forceMetasTitle;
    }

    public List<Frequence> getFrequences() {
        return frequences;
    }

    /**
     * @return the genres
     */
    public List<Genre> getGenres() {
        return genres;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the identifiant
     */
    public String getIdentifiant() {
        return identifiant;
    }

    /**
     * @return the logoId
     */
    public String getLogoId() {
        return logoId;
    }

    @Override
    public String getMdspId() {
        // These three overrides map id, logo and name onto the CritereMDSP view. Changing one of
        // the getters changes that view too.
        return getId();
    }

    @Override
    public String getMdspImage() {
        return getLogoId();
    }

    @Override
    public String getMdspLabel() {
        return getNom();
    }

    public Boolean getMiseEnAvant() {
        return miseEnAvant;
    }

    /**
     * @return the nom
     */
    public String getNom() {
        return nom;
    }

    public String getParentRadioId() {
        return parentRadioId;
    }

    /**
     * @return the slogan
     */
    public String getSlogan() {
        return slogan;
    }

    /**
     * @return the themes
     */
    public List<ThemeListe> getThemes() {
        return themes;
    }

    /**
     * @return the urlFacebook
     */
    public String getUrlFacebook() {
        return urlFacebook;
    }

    /**
     * @return the urlSite
     */
    public String getUrlSite() {
        return urlSite;
    }

    /**
     * @return the urlTwitter
     */
    public String getUrlTwitter() {
        return urlTwitter;
    }

    public boolean hasFlashInfos() {
        return flashInfos;
    }

    /**
     * Teste la validité des FlashInfos (avec ses métadonnées) pour la diffusion souhaitée.
     */
    public boolean hasFlashInfosAndMetas(final String diffusion) {
        // The flag is tested first, so no streaming lookup happens when flash infos are off.
        if (!flashInfos) {
            return false;
        }
        // Returns false when no StreamingDiffere exists for this diffusion and radio id, or when
        // it carries no infos metadata.
        final StreamingDiffere streamingDiffere = Utils.datas.getStreamingDiffere(diffusion, getId(), true);
        return (streamingDiffere != null && streamingDiffere.getInfosMetas() != null);
    }

    public boolean hasFlashMeteo() {
        return flashMeteo;
    }

    /**
     * Teste la validité de la FlashMéteo (avec ses métadonnées) pour la diffusion souhaitée.
     */
    public boolean hasFlashMeteoAndMetas(final String diffusion) {
        if (!flashMeteo) {
            return false;
        }
        // Same lookup as for flash infos, but only the meteo metadata is tested.
        final StreamingDiffere streamingDiffere = Utils.datas.getStreamingDiffere(diffusion, getId(), true);
        return (streamingDiffere != null && streamingDiffere.getMeteoMetas() != null);
    }

    @Override
    public boolean isFavorite() {
        // Favorite state is not stored on the radio. It is read from the config's favorite ids on
        // every call, so a change made elsewhere shows up at once.
        return Utils.config.getRadiosFavoritesIds().contains(getId());
    }

    /**
     * @return the ficheAutorisee
     */
    public boolean isFicheAutorisee() {
        return ficheAutorisee;
    }

    protected boolean isFlashInfos() {
        return flashInfos;
    }

    protected boolean isFlashMeteo() {
        return flashMeteo;
    }

    /**
     * @return the radioSociale
     */
    public boolean isRadioSociale() {
        return radioSociale;
    }

    /**
     * @return the retournementAutorise
     */
    public boolean isRetournementAutorise() {
        return retournementAutorise;
    }

    public boolean isWebRadio() {
        return webRadio;
    }

    /**
     * @param ambiances the ambiances to set
     */
    public void setAmbiances(final List<AmbianceListe> ambiances) {
        this.ambiances = ambiances;
    }

    /**
     * @param departementsFavoris the departementsFavoris to set
     */
    public void setDepartementsFavoris(final List<DepartementFavori> departementsFavoris) {
        this.departementsFavoris = departementsFavoris;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * @param estat the estat to set
     */
    public void setEstat(final String estat) {
        this.estat = estat;
    }

    /**
     * @param ficheAutorisee the ficheAutorisee to set
     */
    public void setFicheAutorisee(final boolean ficheAutorisee) {
        this.ficheAutorisee = ficheAutorisee;
    }

    public void setFlashInfos(final boolean flashInfos) {
        this.flashInfos = flashInfos;
    }

    public void setFlashMeteo(final boolean flashMeteo) {
        this.flashMeteo = flashMeteo;
    }

    /**
     * @param fluxDepartementaux the fluxDepartementaux to set
     */
    public void setFluxDepartementaux(final List<Flux> fluxDepartementaux) {
        this.fluxDepartementaux = fluxDepartementaux;
    }

    /**
     * @param fluxNational the fluxNational to set
     */
    public void setFluxNational(final Flux fluxNational) {
        this.fluxNational = fluxNational;
    }

    /**
     * @param forceMetasArtist the forceMetasArtist to set
     */
    public void setForceMetasArtist(final String forceMetasArtist) {
        this.forceMetasArtist = forceMetasArtist;
    }

    /**
     * @param forceMetasCover the forceMetasCover to set
     */
    public void setForceMetasCover(final String forceMetasCover) {
        this.forceMetasCover = forceMetasCover;
    }

    /**
     * @param forceMetasTitle the forceMetasTitle to set
     */
    public void setForceMetasTitle(final String forceMetasTitle) {
        this.forceMetasTitle = forceMetasTitle;
    }

    public void setFrequences(final List<Frequence> frequences) {
        this.frequences = frequences;
    }

    /**
     * @param genres the genres to set
     */
    public void setGenres(final List<Genre> genres) {
        this.genres = genres;
    }

    /**
     * @param id the id to set
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * @param identifiant the identifiant to set
     */
    public void setIdentifiant(final String identifiant) {
        this.identifiant = identifiant;
    }

    /**
     * @param logoId the logoId to set
     */
    public void setLogoId(final String logoId) {
        this.logoId = logoId;
    }

    public void setMiseEnAvant(final Boolean miseEnAvant) {
        this.miseEnAvant = miseEnAvant;
    }

    /**
     * @param nom the nom to set
     */
    public void setNom(final String nom) {
        this.nom = nom;
    }

    public void setParentRadioId(final String parentRadioId) {
        this.parentRadioId = parentRadioId;
    }

    /**
     * @param radioSociale the radioSociale to set
     */
    public void setRadioSociale(final boolean radioSociale) {
        this.radioSociale = radioSociale;
    }

    /**
     * @param retournementAutorise the retournementAutorise to set
     */
    public void setRetournementAutorise(final boolean retournementAutorise) {
        this.retournementAutorise = retournementAutorise;
    }

    /**
     * @param slogan the slogan to set
     */
    public void setSlogan(final String slogan) {
        this.slogan = slogan;
    }

    /**
     * @param themes the themes to set
     */
    public void setThemes(final List<ThemeListe> themes) {
        this.themes = themes;
    }

    /**
     * @param urlFacebook the urlFacebook to set
     */
    public void setUrlFacebook(final String urlFacebook) {
        this.urlFacebook = urlFacebook;
    }

    /**
     * @param urlSite the urlSite to set
     */
    public void setUrlSite(final String urlSite) {
        this.urlSite = urlSite;
    }

    /**
     * @param urlTwitter the urlTwitter to set
     */
    public void setUrlTwitter(final String urlTwitter) {
        this.urlTwitter = urlTwitter;
    }

    public void setWebRadio(final boolean webRadio) {
        this.webRadio = webRadio;
    }

    public Integer getOrdre() {
        return ordre;
    }

    /**
     * @return les streamings du flux à utiliser (liste vide sans flux)
     */
    public List<Streaming> getStreamings() {
        final Flux flux = getFlux();
        return (flux == null || flux.getStreamings() == null) ? new ArrayList<Streaming>() : flux.getStreamings();
    }

    @Override
    public String getUrlImage() {
        return getLogoId();
    }

    @Override
    public int getIdPlaceholder() {
        return webRadio ? R.drawable.placeholder_webradio : R.drawable.placeholder_radio;
    }

    public boolean isFavori() {
        return isFavorite();
    }

    public boolean isFichierClasse() {
        return fichierClasse;
    }

    public boolean isVintage() {
        return vintage;
    }

    public void setFichierClasse(final boolean fichierClasse) {
        this.fichierClasse = fichierClasse;
    }

    public void setOrdre(final Integer ordre) {
        this.ordre = ordre;
    }

    public void setVintage(final boolean vintage) {
        this.vintage = vintage;
    }
}

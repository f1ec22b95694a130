package beltetia.mobile.android.lib.ui.artistes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.artiste.Artiste;
import beltetia.mobile.android.lib.datas.artiste.ArtisteTitreFiche;
import beltetia.mobile.android.lib.datas.artiste.Titre;
import beltetia.mobile.android.lib.datas.artiste.VideoArtiste;
import beltetia.mobile.android.lib.events.EstatClickEvent;
import beltetia.mobile.android.lib.events.FavoriArtisteChangeEvent;
import beltetia.mobile.android.lib.events.artistes.ArtisteLoadFailEvent;
import beltetia.mobile.android.lib.events.artistes.ArtisteLoadedEvent;
import beltetia.mobile.android.lib.events.artistes.ArtisteOnAirChangedEvent;
import beltetia.mobile.android.lib.events.artistes.ArtisteTitresLoadedEvent;
import beltetia.mobile.android.lib.ui.murduson.MdsLoader;
import beltetia.mobile.android.lib.ui.MainActivity;
import beltetia.mobile.android.lib.ui.agenda.OpenAgendaFragment;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.ui.titres.TitreBuyActivity;
import beltetia.mobile.android.lib.ui.titres.TitreBuyFragment;
import beltetia.mobile.android.lib.ui.youtube.YoutubeActivity;
import beltetia.mobile.android.lib.ui.youtube.YoutubeFragment;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.MobileUtils;
import beltetia.mobile.android.lib.utils.StringUtils;
import beltetia.mobile.android.lib.utils.TitreUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Classe ArtisteFicheFragment
 *
 * Classe d'affichage de la fiche d'un artiste
 */
public class ArtisteFicheFragment extends LesIndesFragment implements OnClickListener {

	//===========================================================
	// Constantes et variables
	//===========================================================
	/** TAG pour les logs */
	private static final String TAG = LogUtils.getLogTag(ArtisteFicheFragment.class);
	/** clé de transmission de l'idArtiste */
	public static final String KEY_ID_ARTISTE = "idArtiste";
	/** clé de transmission de fromPochette */
	public static final String KEY_FROM_POCHETTE = "fromPochette";

	/** Période en ms entre deux extractions de la liste on air */
	private static final long ON_AIR_UPDATE_PERIOD = 30L * 1000L;

	/** Thread de demande de mise à jour de la liste On Air */
	private Thread onAirUpdateThread;

	/** Bouton permettant d'ajouter/supprimer un artiste en favori */
	private ImageView viewFavori;

	/** ID de l'artiste */
	private String idArtiste;

	/** Artiste */
	private Artiste artiste;

	/** Frompochette */
	private boolean fromPochette;

	/** Bio ouverte/fermée */
	private boolean bioOuverte = false;

	/**
	 * Either the WebView or the TextView of the biography, set by initArtiste; toggleBio branches
	 * on its actual type.
	 */
	private View viewBiographie;

	/**
	 * The "more / less" label, set only when the artist has a biography.
	 */
	private TextView viewBioSuite;

	//===========================================================
	// Méthodes
	//===========================================================

	/**
	 * Methode d'initialisation de l'écran
	 * @param view view associée à l'écran
	 * @param artiste artiste à utiliser dans l'écran
	 * @return true si l'écran a été initialisé avec l'artiste, false sinon
	 */
	@SuppressWarnings("deprecation")
	private boolean initArtiste(final View view, final Artiste artiste) {
		WebView viewWeb = null;
		TextView viewText = null;


		// view is null-checked because event handlers pass getView(), which returns null when the
		// fragment has no view.
		if(view != null && artiste != null && idArtiste.equals(artiste.getIdArtiste())) {
			// on cache l'animation de chargement
			view.findViewById(R.id.artiste_chargement_texte).setVisibility(View.GONE);
			view.findViewById(R.id.artiste_chargement_anim).setVisibility(View.GONE);

			// on affiche l'identité
			view.findViewById(R.id.artiste_bloc_titre).setVisibility(View.VISIBLE);
			TextView textNom = (TextView)view.findViewById(R.id.artiste_nom);
			textNom.setText(artiste.getNomArtiste().toUpperCase());

			// on affiche la photo
			final ImageView artistePhoto = (ImageView)view.findViewById(R.id.artiste_photo);
			if(artiste.getIidPhoto() != null) {
				// The photo is requested only when a photo id exists; otherwise the layout image
				// stays.
				Utils.imageLoader.loadImageId(artistePhoto, 100, artiste.getIidPhoto(), false, R.drawable.icon_default_artiste);			
			}

			// Bouton Partager
			View partageButton = view.findViewById(R.id.artiste_partage);
			partageButton.setVisibility(View.VISIBLE);
			partageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The photo view is captured as final so the share action can use the image
					// currently displayed.
					Utils.sharePochetteArtiste(getActivity(), v, artistePhoto, artiste);
				}
			});

			// on affiche les données du concert le plus proche
			if(artiste.getConcertProche() != null) {
				view.findViewById(R.id.artiste_concert_proche_aucun).setVisibility(View.GONE);

				view.findViewById(R.id.artiste_concert_proche_intro).setVisibility(View.VISIBLE);

				TextView infoConcertProche = (TextView)view.findViewById(R.id.artiste_concert_proche_info);
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				String textInfoConcertProche = sdf.format(artiste.getConcertProche().getDateDebut()) + " - " + artiste.getConcertProche().getLieu();
				infoConcertProche.setText(textInfoConcertProche);
				infoConcertProche.setVisibility(View.VISIBLE);

				View boutonReserver = (View)view.findViewById(R.id.artiste_concert_proche_reserver);

				// Shown whenever a nearest concert exists; the click passes the current URL, the
				// concert URL and an event label.
				boutonReserver.setVisibility(View.VISIBLE);
				boutonReserver.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Utils.ouvreUrlExterneWithEvent(Utils.datas.getURLActuelle(), artiste.getConcertProche().getUrl(), "Click Reserver Concert");
					}
				});

			} else if(Utils.datas.getLocation() == null) {
				View noGeoLoc = view.findViewById(R.id.artiste_concert_proche_noGeoloc);
				noGeoLoc.setVisibility(View.VISIBLE);
				noGeoLoc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no nearest concert and no location, tapping opens the general
						// agenda screen.
						OpenAgendaFragment.openAgenda(getActivity(), true);                         	
					}
				});
			} else {
				view.findViewById(R.id.artiste_concert_proche_aucun).setVisibility(View.VISIBLE);
				view.findViewById(R.id.artiste_concert_proche_intro).setVisibility(View.GONE);
			}

			// si on a des concerts à venir, on affiche le bouton agenda
			if(artiste.getListConcert() != null && artiste.getListConcert().size() > 0) {       
				// The agenda button is made visible only when there are upcoming concerts. It
				// always opens the concert list with fromPochette false.
				View agendaBouton = (View)view.findViewById(R.id.artiste_concert_proche_agenda);
				agendaBouton.setVisibility(View.VISIBLE);
				agendaBouton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArtisteAgendaConcertsFragment.openAgendaConcert(getActivity(), idArtiste, false);
					}
				});

			}

			// on affiche les vidéos
			initVideos(view, artiste.getListVideos());

			// on affiche la liste on-air
			initListeOnAir(view, artiste.getListOnAirTitres());

			// on affiche le top du moment
			initListeTopTitres(view, artiste.getListTopTitres());

			// on affiche la biographie
			View viewBioIntro = view.findViewById(R.id.artiste_biographie_intro);
			
			if(artiste.getBiographie() != null) {
				viewWeb = (WebView) view.findViewById(R.id.artiste_biographie_web);
				viewText = (TextView) view.findViewById(R.id.artiste_biographie);
				
				viewBioSuite = (TextView) view.findViewById(R.id.artiste_biographie_suite);

				// affichage de la biographie en WebView désactivé : on passe toujours par le TextView
				boolean bioEnWebView = false;
				if(bioEnWebView) {
					viewWeb.setVisibility(View.VISIBLE);
					viewText.setVisibility(View.GONE);
					viewBiographie = (View)viewWeb;

					viewWeb.getSettings().setDefaultFontSize(12);
					viewWeb.getSettings().setJavaScriptEnabled(true);					
					viewBioSuite.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							toggleBio();							
						}
					});
					viewBioSuite.setVisibility(View.VISIBLE);
				} else {
					viewWeb.setVisibility(View.GONE);
					viewText.setVisibility(View.VISIBLE);
					viewBiographie = (View)viewText;
					
					viewBioSuite.setVisibility(View.GONE);
				}

				StringBuffer html = new StringBuffer();  

				html.append("<html>");  
				html.append("<body style=\"margin: 0; padding: 0; \">");  

				if(viewBiographie instanceof WebView) {
					html.append("<div style='overflow: hidden; text-overflow: ellipsis; display: -webkit-box; -webkit-box-orient: vertical; -webkit-line-clamp: "+3+";' id='indesbio'>");
				}

				String biographie = artiste.getBiographie();
				if(viewBiographie instanceof WebView) {
					html.append(biographie);
				} else {
					// Only single-line style blocks are removed, because "." does not match line
					// breaks. The reluctant ".*?" stops at the first closing tag, so text between
					// two blocks is kept.
					biographie = biographie.replaceAll("<style>.*?</style>", "");
					html.append(biographie);              
				}            

				if(viewBiographie instanceof WebView) {
					html.append("</div>");
				}
				html.append("</body>");  
				html.append("</html>"); 

				if(viewBiographie instanceof WebView) {
					// chargement du html dans le webview
					((WebView)viewBiographie).loadDataWithBaseURL("file:///android_asset/",html.toString(), "text/html", "utf8", "");     
				} else {
					((TextView)viewBiographie).setText(Html.fromHtml(html.toString()));
				}

				// The intro is shown only after the biography text has been set.
				view.findViewById(R.id.artiste_biographie_intro).setVisibility(View.VISIBLE);    

			} else {
				viewBioIntro.setVisibility(View.GONE);
			}    	

			return true;

		} else {
			// toujours rien à afficher, on reste avec l'animation de chargement
			return false;
		}
	}

	/**
	 * Initialisation de la liste OnAir
	 * @param view view associé à l'écran
	 * @param listTitres liste on air
	 */
	private void initListeOnAir(View view, List<Titre> listTitres) {
		// liste on air
        final ViewGroup viewListeOnAir = (ViewGroup)view.findViewById(R.id.artiste_liste_onair);

        // on initialise la liste on air avec les nouvelles données
        viewListeOnAir.removeAllViews();
        // Only titles that are on air with a non-blank radio id get a row. A non-empty list with
        // none on air leaves the container visible but empty.
        if(listTitres != null && listTitres.size() > 0) {
            viewListeOnAir.setVisibility(View.VISIBLE);

            for(final Titre titre : listTitres) {
                if(titre.isOnAir() && titre.getRadioId() != null && titre.getRadioId().trim().length() > 0) {
                    View rowOnAir = getActivity().getLayoutInflater().inflate(R.layout.artiste_titre_onair, null);

                    if(!StringUtils.isEmpty(titre.getCoverId())) {
                        ImageView coverOnAir = (ImageView) rowOnAir.findViewById(R.id.artiste_onair_pochette);
                        Utils.imageLoader.loadImageId(coverOnAir, 200, titre.getCoverId(), false, R.drawable.icon_default_titre);
                    }

                    TextView titleOnAir = (TextView) rowOnAir.findViewById(R.id.artiste_onair_titre);
                    titleOnAir.setText(titre.getNomTitre());

                    View buttonOnAir = rowOnAir.findViewById(R.id.artiste_onair_onair);
                    View buttonPlay = rowOnAir.findViewById(R.id.artiste_onair_lecture);
                    // One listener serves both buttons; the title screen is built from the title
                    // name only.
                    OnClickListener titreClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // appel de l'activité artiste titre
                            ArtisteTitreFiche artisteTitreFiche = new ArtisteTitreFiche(titre.getNomTitre());
                            TitreUtils.communTitreInfos(getActivity(), artisteTitreFiche);
                        }
                    };
                    buttonOnAir.setOnClickListener(titreClickListener);
                    buttonPlay.setOnClickListener(titreClickListener);

                    viewListeOnAir.addView(rowOnAir);
                }
            }

        } else {
            viewListeOnAir.setVisibility(View.GONE);
        }
	}

	/**
	 * Initialisation de la liste des top titres
	 * @param view view associé à l'écran
	 * @param listTitres liste des top titres
	 */
	private void initListeTopTitres(View view, List<Titre> listTitres) {
		// liste top titres
        final ViewGroup viewListeTopTitres = (ViewGroup)view.findViewById(R.id.artiste_liste_toptitres);
        View topIntro = view.findViewById(R.id.artiste_top_intro);
        // The containers are cleared first because onArtisteTitresLoaded calls this again on every
        // refresh; without it, rows would pile up.
        viewListeTopTitres.removeAllViews();
        if(listTitres != null && listTitres.size() > 0) {
            viewListeTopTitres.setVisibility(View.VISIBLE);
            topIntro.setVisibility(View.VISIBLE);

            for(final Titre titre : listTitres) {
                View rowTop = getActivity().getLayoutInflater().inflate(R.layout.artiste_titre_top, null);

                if(!StringUtils.isEmpty(titre.getCoverId())) {
                    ImageView coverOnAir = (ImageView) rowTop.findViewById(R.id.artiste_top_pochette);
                    Utils.imageLoader.loadImageId(coverOnAir, 200, titre.getCoverId(), false, R.drawable.icon_default_titre);
                }

                TextView titleTop = (TextView)rowTop.findViewById(R.id.artiste_top_titre);
                titleTop.setText(titre.getNomTitre());

                View buttonOnAir = (View)rowTop.findViewById(R.id.artiste_top_onair);
                View buttonPlay = (View)rowTop.findViewById(R.id.artiste_top_lecture);
                // Same on-air rule as the on-air list. Rows that fail it stay listed with the buy
                // button but without play buttons.
                if(titre.isOnAir() && titre.getRadioId() != null && titre.getRadioId().trim().length() > 0) {
                    buttonOnAir.setVisibility(View.VISIBLE);
                    buttonPlay.setVisibility(View.VISIBLE);
                    OnClickListener titreClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // appel de l'activité artiste titre
                            ArtisteTitreFiche artisteTitreFiche = new ArtisteTitreFiche(titre.getNomTitre());
                            TitreUtils.communTitreInfos(getActivity(), artisteTitreFiche);
                        }
                    };
                    buttonOnAir.setOnClickListener(titreClickListener);
                    buttonPlay.setOnClickListener(titreClickListener);
                } else {
                    buttonOnAir.setVisibility(View.GONE);
                    buttonPlay.setVisibility(View.GONE);
                }

                View buttonAchat = rowTop.findViewById(R.id.artiste_top_achat);
                buttonAchat.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent buyIntent = new Intent(getActivity(), TitreBuyActivity.class);
                        // The buy screen receives only the title id.
                        buyIntent.putExtra(TitreBuyFragment.KEY_ID_TITRE, titre.getIdTitre());
                        startActivity(buyIntent);
                    }
                });

                viewListeTopTitres.addView(rowTop);
            }

        } else {
            viewListeTopTitres.setVisibility(View.GONE);
            topIntro.setVisibility(View.GONE);
        }
	}

	/**
	 * Initialisation des vidéos
	 * @param view vue associée à l'écran
	 * @param listVideos liste des vidéos de l'artiste
	 */
	@SuppressWarnings("deprecation")
	private void initVideos(View view, List<VideoArtiste> listVideos) {
		// on intègre la liste des vidéos
        ViewGroup listeVideosGroup = (ViewGroup)view.findViewById(R.id.artiste_liste_videos);
        View videosIntro = (View)view.findViewById(R.id.artiste_videos_intro);
        listeVideosGroup.removeAllViews();
        if(listVideos != null && listVideos.size() > 0) {
            listeVideosGroup.setVisibility(View.VISIBLE);
            videosIntro.setVisibility(View.VISIBLE);

            for(final VideoArtiste videoArtiste : listVideos) {
            	View videoView = getActivity().getLayoutInflater().inflate(R.layout.artiste_video, null);
            	final ImageView videoImageView = (ImageView) videoView.findViewById(R.id.artiste_video_vignette);
            	String photoId = videoArtiste.getImage();                	
            	if(photoId != null) {
            	      // A thumbnail URL containing "hqdefault.jpg" gets "default.jpg" instead;
            	      // replace() changes every occurrence, and other URLs are used unchanged.
            	      // Nothing is loaded when the image is null.
            	      Utils.imageLoader.loadUrl(videoImageView, photoId.replace("hqdefault.jpg", "default.jpg"), false, R.drawable.icon_default_video);
            	}
            	TextView videoTitre = (TextView)videoView.findViewById(R.id.artiste_video_titre);
            	videoTitre.setText(videoArtiste.getTitre());
            	// clic sur la vidéo
            	videoView.setOnClickListener(new View.OnClickListener() {					
            		@Override
            		public void onClick(View v) {
            			// on appelle Youtube avec l'ID Youtube
            			Intent videoActivityIntent = new Intent(getActivity(), YoutubeActivity.class);
            			// The video screen receives the video reference as its YouTube id, plus
            			// tracking strings built with the shared prefix.
            			videoActivityIntent.putExtra(YoutubeFragment.KEY_ID_VIDEO_YOUTUBE, videoArtiste.getIdRef());
            			videoActivityIntent.putExtra(MobileUtils.TRACK_STRING_LOCATION, MobileUtils.trackStringPrefix + getClass().getSimpleName());
            			videoActivityIntent.putExtra(MobileUtils.TRACK_STRING_TITLE, MobileUtils.trackStringPrefix + videoArtiste.getTitre());
            			startActivity(videoActivityIntent);								
            		}
            	});
            	listeVideosGroup.addView(videoView);
            }
        } else {
        	listeVideosGroup.setVisibility(View.GONE);
        	videosIntro.setVisibility(View.GONE);
        }
	}

	/**
	 * Ouverture de la fiche d'un artiste
	 * @param activity activité lanceuse
	 * @param idArtiste identifiant de l'artiste
	 * @param urlImport non utilisé
	 */
	public static void openFicheArtiste(final FragmentActivity activity, String idArtiste, String urlImport) {
    	// urlImport is ignored, and fromPochette is not put in the bundle, so onCreateView reads
    	// its default, false.
    	ArtisteFicheFragment fragmentArtisteFiche = new ArtisteFicheFragment();

    	Bundle arguments = new Bundle();
    	arguments.putString(KEY_ID_ARTISTE, idArtiste);
    	
    	fragmentArtisteFiche.setArguments(arguments); 
    	
    	Utils.gotoUtils.goTo(fragmentArtisteFiche, true);
	}
	
	/**
	 * Alternates between three visible lines and the full text: Integer.MAX_VALUE for the
	 * TextView, a clamp of 1000 in the WebView. The label flips between "plus" and "moins" to
	 * match.
	 */
	private void toggleBio() {
		if(bioOuverte) {
			// remasquage
			if(viewBiographie instanceof WebView) {
				((WebView) viewBiographie).loadUrl("javascript:document.getElementById('indesbio').style['-webkit-line-clamp']="+3+";");
			} else {
				((TextView)viewBiographie).setMaxLines(3);
			}
			viewBioSuite.setText(getResources().getString(R.string.artiste_biographie_plus));
			bioOuverte = false;
		} else {
			// on ouvre la totalité
			if(viewBiographie instanceof WebView) {
				((WebView) viewBiographie).loadUrl("javascript:document.getElementById('indesbio').style['-webkit-line-clamp']="+1000+";");
			} else {
				((TextView)viewBiographie).setMaxLines(Integer.MAX_VALUE);
			}
			viewBioSuite.setText(getResources().getString(R.string.artiste_biographie_moins));
			bioOuverte = true;
		}
	}
	
	//===========================================================
	// Implémentation de LesIndesFragment
	//===========================================================     
    @Override
    public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
        return TrackingUtils.STREAMING_ECRAN.Autre;
	}

	@Override
    public String getTitle() {
	    return getString(R.string.artiste_titre_fiche);
	}
	
	@Override
    public boolean centerLayoutOnTablette() {
        return true;
    }	

	//===========================================================
	// Evénements
	//===========================================================
	/**
	 * Réception de l'évènement informant le chargement d'un artiste
	 * @param artisteLoadedEvent event
	 */
	@Subscribe
	public void onArtisteLoaded(final ArtisteLoadedEvent artisteLoadedEvent) {        
		// Only the artist with the matching id is handled, and the screen is rebuilt on the UI
		// thread. initArtiste returns false if the view is already gone.
		if(artisteLoadedEvent != null && artisteLoadedEvent.getArtiste() != null && idArtiste.equals(artisteLoadedEvent.getArtiste().getIdArtiste())) {
			// on appelle l'initialisation sur le thread UI
			getActivity().runOnUiThread(new Runnable() {
				public void run() {  
					// on initialise les données de l'écran
					initArtiste(getView(), artisteLoadedEvent.getArtiste());
				}
			});
		}                
	}

	/**
	 * Réception de l'évènement informant l'échec du chargement d'un artiste
	 * @param artisteLoadFailEvent event
	 */
	@Subscribe
	public void onArtisteLoadFail(ArtisteLoadFailEvent artisteLoadFailEvent) {
		// idArtiste is checked here as well, since a failure event may arrive before the arguments
		// have been read.
		if(artisteLoadFailEvent != null && idArtiste != null && idArtiste.equals(artisteLoadFailEvent.getIdArtiste())) {
			// on passe sur le thread UI
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {					
					// The runnable runs later, so the fragment may have been detached by then;
					// getView() would then be null.
					if (!isAdded()) {
		 		    	Log.v(TAG, "Le fragment n'est pas ajouté à l'activité (onArtisteLoadFail), on quitte");
		 		    	return;
		 		    }

					// on affiche un message d'erreur
					View viewError = getView().findViewById(R.id.artiste_erreur);
					viewError.setVisibility(View.VISIBLE);
					viewError.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// on relance le chargement
							MainActivity.setProgressBarText("Chargement de l'artiste...");
							// A tap on the error view relaunches the same load; a success then
							// arrives through onArtisteLoaded.
							Thread loadThread = new Thread() {
								public void run() {
									Utils.mdsLoader.sendMessage(MdsLoader.MSG_LOAD_ARTISTE, idArtiste);   			
								}
							};
							loadThread.start();
						}
					});

					// on masque l'animation d'attente
					View viewAnim = getView().findViewById(R.id.artiste_chargement_anim);
					// Both the animation and its text are hidden so the error view is the only
					// status shown.
					viewAnim.setVisibility(View.GONE);
					getView().findViewById(R.id.artiste_chargement_texte).setVisibility(View.GONE);                   
				}

			});
		}       
	}

	/**
	 * Réception de l'évènement informant d'un changement de titre OnAir
	 * @param artisteOnairChangedEvent event
	 */
	@Subscribe
	public void onArtisteOnAirChanged(ArtisteOnAirChangedEvent artisteOnairChangedEvent) {
		// Every on-air change, including the periodic one from onResume, reloads this artist's
		// titles in the background.
		if(artisteOnairChangedEvent != null) {
			// on lance le chargement des infos
        	Thread loadThread = new Thread() {
				public void run() {
					Utils.mdsLoader.sendMessage(MdsLoader.MSG_LIST_TITRES_ARTISTE, idArtiste);
				}
            };
            loadThread.start();
		}
	}
	
	/**
	 * Réception de l'évènement informant le chargement de la liste des titres d'un artiste
	 * @param artisteTitresLoaded event
	 */
	@Subscribe
	public void onArtisteTitresLoaded(final ArtisteTitresLoadedEvent artisteTitresLoaded) {
		// The event itself is not null-checked. Only the titles of this artist refresh the lists.
		if(idArtiste.equals(artisteTitresLoaded.getArtisteTitres().getIdArtiste())) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getView() == null) {
						return;
					}
					// on initialise la liste on air avec les nouvelles données
					initListeOnAir(getView(), artisteTitresLoaded.getArtisteTitres().getListTitres());
					
					// on initialise les top titres avec les nouvelles données
					if(artisteTitresLoaded.getArtisteTitres().getListTopTitres() != null && artisteTitresLoaded.getArtisteTitres().getListTopTitres().size() > 0) {
						initListeTopTitres(getView(), artisteTitresLoaded.getArtisteTitres().getListTopTitres());
					}
				}
			});
		}
	}

	//===========================================================
	// Implémentation de OnClickListener
	//===========================================================   

	@Override
	public void onClick(View v) {
		// After toggling, the state is read back from the config's favorite ids. The tracking
		// event is posted only when the artist was added.
		if(v.getId() == R.id.artiste_bouton_favori) {
			// toggle de l'appartenance aux favoris de l'artiste
			Utils.datas.toggleFavoriArtiste(idArtiste);
			if(!Utils.config.getArtistesFavorisIds().contains(idArtiste)){
				viewFavori.setImageResource(R.drawable.ficheartiste_favori_off);   
			} else {    
				Utils.events.post(new EstatClickEvent("fiche artiste", "ajout favori", null));
				viewFavori.setImageResource(R.drawable.ficheartiste_favori_on);
			}
			Utils.events.post(new FavoriArtisteChangeEvent(idArtiste));
		}
	}

	//===========================================================
	// Implémentation de Fragment
	//===========================================================  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		trackPage("menu", "top du moment", "fiche artiste");    	

		View view = inflater.inflate(R.layout.artiste_fiche, container, false); 


		// récupération de l'idArtiste
		idArtiste = getArguments().getString(KEY_ID_ARTISTE);
		fromPochette = getArguments().getBoolean(KEY_FROM_POCHETTE, false);
		Log.d(TAG, "idArtiste : " + idArtiste);

		// initialisation du bouton favori
		viewFavori = (ImageView)view.findViewById(R.id.artiste_bouton_favori);
		viewFavori.setOnClickListener(this);
		// The initial icon reflects whether idArtiste is already among the favorite ids.
		if(Utils.config.getArtistesFavorisIds().contains(idArtiste)){
			viewFavori.setImageResource(R.drawable.ficheartiste_favori_on);   
		}
		else{
			viewFavori.setImageResource(R.drawable.ficheartiste_favori_off);   
		}

		// initialisation des events
		Utils.events.register(this);

		// récupération de l'artiste
		artiste = Utils.datas.getArtiste();


		// initialisation des données
		boolean artisteInitialise = initArtiste(view, artiste);
		
		// The cached artist is missing or for another id: load it by id on a background thread.
		if(!artisteInitialise) {

			// lancement du thread de chargement permettant de récupérer l'artiste par son idArtiste
			Thread loadThread = new Thread() {
				public void run() {
					Utils.mdsLoader.sendMessage(MdsLoader.MSG_LOAD_ARTISTE, idArtiste);         
				}
			};
			loadThread.start();      
		}

		return view;      
	}

	@Override
	public void onPause() {
		// on désactive le refresh mds
		if(Utils.mdsLoader != null) {
			Utils.mdsLoader.stop();
		}

		// arrêt du thread de mise à jour périodique, relancé dans onResume
		if(onAirUpdateThread != null) {
			onAirUpdateThread.interrupt();
		}

		// dereferencement pour la gestion des events
		Utils.events.unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// référencement pour la gestion des events
		Utils.events.register(this);

		// activation du refresh mds
		if(Utils.mdsLoader != null) {
			Utils.mdsLoader.start();
		}

		// lancement du thread de mise à jour périodique de la liste
		onAirUpdateThread = new Thread() {
			public void run() {
				while(true) {
					try {
						Thread.sleep(ON_AIR_UPDATE_PERIOD);
					} catch (InterruptedException e) {
						return;
					}
					// On déclenche la mise à jour des titres ArtisteTitres
					Utils.events.post(new ArtisteOnAirChangedEvent());
				}
			}
		};

		// As a daemon thread it does not keep the process alive on its own.
		onAirUpdateThread.setDaemon(true);
		onAirUpdateThread.start();
	}

}

package evtevex.laboratorio.recepcao;

import evtevex.util.Funcoes;
import evtevex.util.ListenerMostraCalendario;
import evtevex.util.MostraCalendario;
import evtevex.util.SplashMensagem;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Date label with optional navigation arrows. LABEL_DIREITA shows the date and the next arrow,
 * LABEL_ESQUERDA the previous arrow and the date, and LABEL_AMBOS both arrows.
 */
class LabelDataAgenda extends JPanel {

	private static final String MSG_CARREGANDO_AGENDAMENTOS = "Carregando agendamentos. Aguarde...";

	// Constantes referentes ao tipo do componente.
	public static final int LABEL_DIREITA = 0;
	public static final int LABEL_ESQUERDA = 1;
	public static final int LABEL_AMBOS = 2;

	// Janela que representa a tela de agenda.
	private LabelDataAgendaListener janela = null;

	// Variáveis locais que representaram o estado do componente.
	private Date data = new Date();
	/**
	 * A tipo other than the three constants centres the text, but montaPainel then adds no
	 * components.
	 */
	private int tipo = -1;
	private boolean permitirSelecao = false;

	// Variável que armazenara o listener, informdando quede uma data foi
	// selecionada.
	private final ArrayList<LabelDataAgendaListener> listener = new ArrayList<LabelDataAgendaListener>();

	// Componentes que iram compor da tela.
	private final JLabel labelDataAnterior = new JLabel("◄");
	private final JLabel labelDataPosterior = new JLabel("►");
	private final JLabel labelData = new JLabel();

	/**
	 * Construtor que iniciara o componente.
	 * 
	 * @param janela
	 */
	public LabelDataAgenda(LabelDataAgendaListener janela, Date data,
			boolean permitirSelecao, int tipo) {
		// With a null janela the arrows do nothing.
		this.janela = janela;
		this.permitirSelecao = permitirSelecao;
		this.tipo = tipo;
		this.data = data;

		// Definindo novo gerenciador de layout.
		setLayout(new GridBagLayout());

		// Alinhando os texto para a direira.
		if (tipo == LABEL_DIREITA)
			labelData.setHorizontalAlignment(SwingConstants.RIGHT);
		else
			// Alinhando os texto para a esquerda.
		if (tipo == LABEL_ESQUERDA)
			labelData.setHorizontalAlignment(SwingConstants.LEFT);
		else
			// Alinhando os texto para o meio.
			labelData.setHorizontalAlignment(SwingConstants.CENTER);

		// Alinhando as setas ao centro.
		labelDataAnterior.setHorizontalAlignment(SwingConstants.CENTER);
		labelDataPosterior.setHorizontalAlignment(SwingConstants.CENTER);

		// Montando a tela do componente.
		montaPainel();

		// Se o usuário tiver permissõa o mesmo podera escolher uma data no
		// calendário.
		if (this.permitirSelecao) {

			// Definindo a mão como cursor.
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			// The calendar popup opens only when selection was allowed at construction.
			labelData.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) {
					JPopupMenu menu = new JPopupMenu();
					final MostraCalendario calendario = new MostraCalendario(
							null, Funcoes.formataData(getData()), menu);

					menu.add(calendario);

					// Adicionandoum novo listener ao calendário.
					calendario.addListener(new ListenerMostraCalendario() {
						// Método que é executado quando uma data é
						// selecionada.
						public void dataSelecionada(Date data) {
							if (data != null) {
								// The new date is stored and the panel redrawn before listeners
								// run, so getData() inside a listener returns the chosen date.
								LabelDataAgenda.this.data = data;
								montaPainel();

								// Executando o evento do listener
								for (LabelDataAgendaListener l : listener)
									l.calendarioSelecionado(
											LabelDataAgenda.this, data);
							}
						}
					});

					// Informando a data para o calendário.
					calendario.setDate(Funcoes.formataData(new Date()));

					// The popup opens just below the label, aligned to its left edge.
					menu.show(labelData, 0, labelData.getHeight());
				}
			});
		}

		// Se a seta que aparece na esqueda foi clicada.
		labelDataAnterior.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (janela != null) {
					// The splash stays up while janela reloads; finally removes it even if the
					// call throws.
					SplashMensagem splashMensagem = SplashMensagem
							.getInstancia(getTopLevelAncestor());
					splashMensagem.mostrar(MSG_CARREGANDO_AGENDAMENTOS);
					try {
						janela.retrocederData();
						// Runs only after retrocederData returns normally.
						Horario.horarioSelecionado = null;
					} finally {
						splashMensagem.apagar();
					}
				}
			}
		});

		// Se a seta que aparece na direita foi clicada.
		labelDataPosterior.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (janela != null) {
					SplashMensagem splashMensagem = SplashMensagem
							.getInstancia(getTopLevelAncestor());
					splashMensagem.mostrar(MSG_CARREGANDO_AGENDAMENTOS);
					try {
						janela.avancarData();
						Horario.horarioSelecionado = null;
					} finally {
						splashMensagem.apagar();
					}
				}
			}
		});
	}

	/**
	 * Atualiza a data do datepicker.
	 * 
	 * @param data
	 */
	public void setData(Date data) {
		// Unlike a calendar pick, this does not notify listeners.
		this.data = data;

		montaPainel();
	}

	/**
	 * Adicionaum novo listener ao componente.
	 * 
	 * @param l
	 */
	public void addListener(LabelDataAgendaListener l) {
		// Listeners are unique by equals; adding one twice has no effect.
		if (!this.listener.contains(l)) {
			this.listener.add(l);
		}
	}

	/**
	 * Monta o painel de acordo com as variáveis locais.
	 */
	public void montaPainel() {

		// Definindo um novo nome ao componente.
		setName("LabelDataAgenda");
		labelData.setName("labelData");

		// Se está seta para carregar a data para direita.
		if (tipo == LABEL_DIREITA) {
			labelData
					.setText(Funcoes.getDiaSemanaPorExtenso(data) + " - " + Funcoes.formataData(data));
		} else {
			labelData
					.setText(Funcoes.formataData(data) + " - " + Funcoes.getDiaSemanaPorExtenso(data));
		}

		labelDataPosterior.setName("labelDataPosterior");
		labelDataAnterior.setName("labelDataAnterior");

		// Removendo todos os componentes do gerenciador de layout.
		removeAll();
		revalidate();

		GridBagConstraints c = new GridBagConstraints();

		// Se a data está para a direita.
		if (tipo == LABEL_DIREITA) {
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1;
			c.weighty = 0;
			add(labelData, c);

			c.gridx = c.gridx + 1;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			// Arrow width is a third of the panel's current width: 300 pixels gives 100x15, and
			// before the first layout the width is 0.
			labelDataPosterior.setPreferredSize(new Dimension(
					(int) (getBounds().getWidth() / 3), 15));
			labelDataPosterior.setMinimumSize(new Dimension(
					(int) (getBounds().getWidth() / 3), 15));
			labelDataPosterior.setMaximumSize(new Dimension(
					(int) (getBounds().getWidth() / 3), 15));
			add(labelDataPosterior, c);
		}

		// Se a data está para a esquerda.
		if (tipo == LABEL_ESQUERDA) {
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0;
			labelDataAnterior.setPreferredSize(new Dimension(
					(int) (getBounds().getWidth() / 3), 15));
			labelDataAnterior.setMinimumSize(new Dimension(
					(int) (getBounds().getWidth() / 3), 15));
			labelDataAnterior.setMaximumSize(new Dimension(
					(int) (getBounds().getWidth() / 3), 15));
			add(labelDataAnterior, c);

			c.weightx = 1;
			c.weighty = 0;
			c.gridx = c.gridx + 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(labelData, c);
		}

		// Se a data está para a esquerda e direita.
		if (tipo == LABEL_AMBOS) {
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0;
			// Here the arrows keep their natural size.
			add(labelDataAnterior, c);

			c.weightx = 1;
			c.weighty = 0;
			c.gridx = c.gridx + 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(labelData, c);

			c.gridx = c.gridx + 1;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			add(labelDataPosterior, c);
		}
	}

	public Date getData() {
		return this.data;
	}
}

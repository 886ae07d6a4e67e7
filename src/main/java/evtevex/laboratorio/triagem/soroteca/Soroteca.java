/*
 * Screen for storing tubes in a soroteca shelf. Opening a shelf goes through LeituraEstante and
 * carregarEstante, which builds a TuboContainer view, loads the stored tubes into tubosCarregados
 * and hands the container to the Informacoes panel. Each label read then either selects a tube
 * already on the shelf or loads a new one into tubosLidos. Pending changes come from those two
 * lists and the container; they lock the lookup and set the status, and salvar writes them and
 * reloads.
 */
package evtevex.laboratorio.triagem.soroteca;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.triagem.soroteca.util.DescritorIdentificacaoEstante;
import evtevex.laboratorio.triagem.soroteca.util.Informacoes;
import evtevex.laboratorio.triagem.soroteca.util.Tubo;
import evtevex.laboratorio.triagem.soroteca.util.TuboContainer;
import evtevex.laboratorio.triagem.soroteca.util.TuboContainerJList;
import evtevex.laboratorio.triagem.soroteca.util.TuboContainerJTabuleiro;
import evtevex.laboratorio.triagem.soroteca.util.TuboDao;
import evtevex.model.bean.cadastro.triagem.EstanteBean;
import evtevex.model.vo.cadastro.triagem.EstanteVO;
import evtevex.service.cadastro.triagem.EstanteService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Armazenamento de tubos em uma estante da soroteca: abre a estante (código ou identificação
 * lida no leitor), lê as etiquetas dos tubos, adiciona/remove pelo painel de informações e grava.
 */
@SuppressWarnings("serial")
public class Soroteca extends FrmCadPadrao implements ActionListener {

	/**
	 * Key under which the checkbox state is kept in ParametrosLocais, stored as the text true or
	 * false.
	 */
	private static final String PARAMETRO_IMPRIMIR_IDENTIFICACAO = "sorotecaImprimirIdentificacaoTubos";

	// tela aberta, usada pelos acessos estáticos do painel de informações
	private static Soroteca instancia = null;

	private final JLabel labelEstante = new JLabel("Estante:");
	private final TTextField textEstante = new TTextField(DescritorIdentificacaoEstante.getTamanhoIdentificacao(), TTextField.INTEIRO);
	private final JButton buttonEstante;
	private final JLabel labelVlrEstante = new JLabel();
	private final JLabel labelGeladeira = new JLabel("Geladeira:");
	private final JLabel labelVlrGeladeira = new JLabel();
	private final JLabel labelPrateleira = new JLabel("Prateleira:");
	private final JLabel labelVlrPrateleira = new JLabel();
	private final JLabel labelEtiqueta = new JLabel("Etiqueta:");
	/**
	 * The length is the sum of the filial, requisition and recipient digit counts defined in Tubo.
	 */
	private final TTextField textEtiqueta = new TTextField(Tubo.digFilial + Tubo.digRequisicao + Tubo.digRecipiente, TTextField.INTEIRO);
	private final JCheckBox checkImprimirIdentificacao = new JCheckBox("Imprimir identificação dos tubos");

	private final JPanel panelEstante = new JPanel(new BorderLayout());
	private final JPanel panelDadosGerais = new JPanel(new GridBagLayout());
	private final JPanel panelConservacao = new JPanel(new GridBagLayout());
	/**
	 * Shared panel showing one tube's data. It receives the current container each time a shelf
	 * loads and is detached in limparEstante.
	 */
	private final Informacoes informacoes;

	private EstanteBean estante = null;
	/**
	 * Either a list view for pacote shelves or a rows-by-columns board. It is null while no shelf
	 * is open, and temAlteracoes then reports no changes.
	 */
	private TuboContainer container = null;
	// tubos já gravados na estante e tubos lidos nesta tela
	private final List<Tubo> tubosCarregados = new ArrayList<Tubo>();
	private final List<Tubo> tubosLidos = new ArrayList<Tubo>();

	public static long getModuloAcesso() {
		return Long.parseLong("0300900100");
	}

	/**
	 * Estante aberta na tela de soroteca; null sem tela ou sem estante
	 */
	public static EstanteBean getEstante() {
		// The value follows whichever Soroteca was built last and not yet closed.
		return instancia == null ? null : instancia.estante;
	}

	public static boolean isImprimirIdentificacaoTubos() {
		return instancia != null && instancia.checkImprimirIdentificacao.isSelected();
	}

	public Soroteca() {
		instancia = this;
		setLabelFormulario("Soroteca");
		setLabelDescricao("Armazenamento de tubos nas estantes da soroteca");
		setIcone(ImagemUtils.carregaImagemEvtevex("triagem/soroteca.jpg"));

		botaoNovo.setVisible(false);
		botaoEditar.setVisible(false);
		botaoExcluir.setVisible(false);

		informacoes = new Informacoes(panelDadosGerais, panelConservacao, textEtiqueta, this);
		buttonEstante = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);

		// The box is selected only when the stored value is exactly true, so a missing parameter
		// leaves it off.
		checkImprimirIdentificacao.setSelected("true".equals(ParametrosLocais.getParametro(PARAMETRO_IMPRIMIR_IDENTIFICACAO)));
		checkImprimirIdentificacao.addActionListener(this);
		textEstante.addActionListener(this);
		textEtiqueta.addActionListener(this);

		ScreenUtil.setBorda(new JLabel[] { labelVlrEstante, labelVlrGeladeira, labelVlrPrateleira }, new TitledBorder(""));
		Dimension d = new Dimension(200, 20);
		labelVlrEstante.setPreferredSize(d);
		labelVlrGeladeira.setPreferredSize(d);
		labelVlrPrateleira.setPreferredSize(new Dimension(80, 20));
		textEstante.setPreferredSize(new Dimension(100, 20));
		textEtiqueta.setPreferredSize(new Dimension(120, 20));

		desenha();
		setStatus(1);
		controlaCampos(true);
	}

	private void desenha() {
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(1, 1, 1, 1);
		c.gridy = 0;
		c.gridx = 0;
		painelCentral.add(labelEstante, c);
		c.gridx++;
		JPanel p = new JPanel(new BorderLayout());
		p.add(textEstante, BorderLayout.CENTER);
		p.add(buttonEstante, BorderLayout.EAST);
		painelCentral.add(p, c);
		c.gridx++;
		painelCentral.add(labelVlrEstante, c);
		c.gridx++;
		c.insets = new Insets(1, 20, 1, 1);
		painelCentral.add(labelGeladeira, c);
		c.insets = new Insets(1, 1, 1, 1);
		c.gridx++;
		painelCentral.add(labelVlrGeladeira, c);
		c.gridx++;
		painelCentral.add(labelPrateleira, c);
		c.gridx++;
		c.weightx = 1.0;
		painelCentral.add(labelVlrPrateleira, c);

		c.weightx = 0.0;
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(labelEtiqueta, c);
		c.gridx++;
		painelCentral.add(textEtiqueta, c);
		c.gridx++;
		c.gridwidth = 3;
		painelCentral.add(checkImprimirIdentificacao, c);

		// estante à esquerda, dados do tubo à direita
		c.gridy++;
		c.gridx = 0;
		// Spans all seven columns used by the first row, so the middle panel gets the full width
		// and all extra height.
		c.gridwidth = 7;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		JPanel panelTubo = new JPanel(new BorderLayout());
		panelTubo.add(panelDadosGerais, BorderLayout.CENTER);
		panelTubo.add(panelConservacao, BorderLayout.SOUTH);
		panelTubo.setPreferredSize(new Dimension(360, 300));
		JPanel panelMeio = new JPanel(new BorderLayout());
		panelEstante.setBorder(new TitledBorder("Estante"));
		panelMeio.add(panelEstante, BorderLayout.CENTER);
		panelMeio.add(panelTubo, BorderLayout.EAST);
		painelCentral.add(panelMeio, c);

		panelEstante.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Only the board view rescales its tubes on resize; a list container is left as
				// is.
				if (container instanceof TuboContainerJTabuleiro) {
					((TuboContainerJTabuleiro) container).atualizaDiametroTubos(panelEstante);
				}
			}
		});
	}

	/**
	 * Habilita os campos conforme a estante aberta. Com habilitaEstante false a estante fica
	 * travada, pois há tubos adicionados ou removidos ainda não gravados.
	 */
	public void controlaCampos(boolean habilitaEstante) {
		// Pending changes lock the shelf lookup even when the caller asks to enable it, so another
		// shelf can't be opened over unsaved tubes.
		boolean pendente = temAlteracoes();
		textEstante.setEnabled(habilitaEstante && !pendente);
		buttonEstante.setEnabled(habilitaEstante && !pendente);
		textEtiqueta.setEnabled(estante != null);
		if (estante == null) {
			setStatus(1);
		} else {
			// sem alterações pendentes a tela pode ser fechada (status 1)
			setStatus(pendente ? 3 : 1);
		}
	}

	private boolean temAlteracoes() {
		if (container == null) {
			return false;
		}
		// A loaded tube marked removed is a pending deletion.
		for (Tubo tubo : tubosCarregados) {
			if (tubo.removido) {
				return true;
			}
		}
		for (Tubo tubo : tubosLidos) {
			// A read tube counts only once the container reports it as added, so reading a label
			// alone leaves nothing pending.
			if (!tubo.removido && container.isTuboAdicionado(tubo)) {
				return true;
			}
		}
		return false;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == textEstante) {
			abrirEstante(textEstante.getText().trim());
		} else if (e.getSource() == buttonEstante) {
			EstanteVO vo = (EstanteVO) new EstanteService().pesquisaVO(this, new EstanteVO(), "Pesquisa de estantes", false);
			if (vo != null && vo.getCodigo() != null) {
				abrirEstante(vo.getCodigo().toString());
			}
		} else if (e.getSource() == textEtiqueta) {
			lerEtiqueta(textEtiqueta.getText().trim());
		} else if (e.getSource() == checkImprimirIdentificacao) {
			// The setting is saved on each toggle.
			ParametrosLocais.setParametro(PARAMETRO_IMPRIMIR_IDENTIFICACAO, String.valueOf(checkImprimirIdentificacao.isSelected()));
		}
	}

	private void abrirEstante(String texto) {
		try {
			EstanteBean bean = LeituraEstante.ler(this, texto);
			if (bean == null) {
				return;
			}
			// A shelf outside any geladeira or prateleira is refused before the current one is
			// cleared.
			if (bean.getGeladeira() == null || bean.getPrateleira() == null) {
				Funcoes.mensagem(this, "A estante não está em nenhuma geladeira.\nColoque-a em uma prateleira pela transferência de estantes.", Funcoes.MENSAGEM_AVISO);
				return;
			}
			carregarEstante(bean);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar a estante.\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	private void carregarEstante(EstanteBean bean) throws Exception {
		// Clears the previous shelf first: it stops the container timer, drops its tubes from the
		// shared list and nulls estante. The bean parameter still holds the reference, which is
		// why salvar and cancelar can pass the field itself.
		limparEstante();
		estante = bean;
		textEstante.setText(bean.getCodigo().toString());
		labelVlrEstante.setText(bean.getIdentificador());
		labelVlrGeladeira.setText(LeituraEstante.descricaoGeladeira(bean));
		labelVlrPrateleira.setText(LeituraEstante.descricaoPrateleira(bean));

		// Boolean.TRUE.equals treats a null pacote as false, which gives the board sized by linhas
		// and colunas.
		if (Boolean.TRUE.equals(bean.isPacote())) {
			container = new TuboContainerJList(true, true);
		} else {
			container = new TuboContainerJTabuleiro(bean.getLinhas(), bean.getColunas(), panelEstante, true, true);
		}
		// The container and panel are wired in both directions before any tube is added.
		container.addPanelInformacoes(informacoes);
		informacoes.setTuboContainer(container);
		panelEstante.add(container.getUI(), BorderLayout.CENTER);

		// The shelf's existing tubes in this filial become the baseline that temAlteracoes
		// compares against.
		tubosCarregados.addAll(TuboDao.carregaTubosEstante(Integer.parseInt(Variaveis.filialPadrao), bean.getCodigo(), null, true));
		for (Tubo tubo : tubosCarregados) {
			container.addTubo(tubo, false);
		}
		panelEstante.revalidate();
		panelEstante.repaint();
		controlaCampos(true);
		ScreenUtil.requisitarFoco(textEtiqueta);
	}

	/**
	 * Tubo já na estante aparece para remoção; tubo novo aparece para ser adicionado
	 */
	private void lerEtiqueta(String etiqueta) {
		if (estante == null || Funcoes.textoVazio(etiqueta)) {
			return;
		}
		try {
			// A tube found on the shelf and not marked removed is only selected and shown with
			// false. A removed one falls through and is loaded again as a new tube.
			Tubo naEstante = container.localizarTubo(etiqueta);
			if (naEstante != null && !naEstante.removido) {
				container.selecionarTubo(naEstante, true);
				informacoes.preencheInformacoes(naEstante, false);
				return;
			}

			Tubo tubo = TuboDao.carregaTubo(etiqueta, false);
			// A tube with no exams is treated as not found.
			if (tubo == null || tubo.getExames() == null || tubo.getExames().isEmpty()) {
				Funcoes.mensagem(this, "Tubo não encontrado.", Funcoes.MENSAGEM_AVISO);
				textEtiqueta.clear();
				return;
			}
			String outraEstante = TuboDao.verificaTuboOutraEstante(Integer.parseInt(Variaveis.filialPadrao), tubo.getFilial().getCodigo(),
					tubo.getCodigoRequisicaoEtiqueta(), tubo.getRecipienteFilho().getCodigo(), estante.getCodigo(), tubo.getSetor().getCodigo());
			// A non-null text is shown ahead of the question, and any answer other than YES drops
			// the read.
			if (outraEstante != null
					&& Funcoes.mensagem(this, outraEstante + "Deseja adicioná-lo também nesta estante?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
				textEtiqueta.clear();
				return;
			}
			tubo.setEstante(estante);
			// tubo novo nesta estante: gravarTubo só insere tubos marcados como inseridos
			tubo.inserido = true;
			// The tube is kept in tubosLidos so salvar can find it. It is written only if the
			// container later reports it as added and it is not removed.
			tubosLidos.add(tubo);
			informacoes.preencheInformacoes(tubo, true);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, "Não foi possível carregar o tubo.\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	private void limparEstante() {
		if (container != null) {
			// The timer belongs to the old container and is stopped before the reference is
			// dropped.
			container.cancelarTimer();
		}
		// These calls must run before the clears below, which would empty the lists they walk.
		retirarDaListaGeral(tubosCarregados);
		retirarDaListaGeral(tubosLidos);
		tubosCarregados.clear();
		tubosLidos.clear();
		container = null;
		estante = null;
		informacoes.setTuboContainer(null);
		informacoes.limpaInformacoes();
		panelEstante.removeAll();
		panelEstante.repaint();
		labelVlrEstante.setText("");
		labelVlrGeladeira.setText("");
		labelVlrPrateleira.setText("");
		textEtiqueta.clear();
	}

	/**
	 * A lista de todos os tubos é comum a todas as estantes abertas; tira só os desta tela
	 */
	private void retirarDaListaGeral(List<Tubo> tubos) {
		for (Tubo tubo : tubos) {
			// Compares by identity, not equals, and removes only the first match, so an equal tube
			// from another open shelf stays. The break is needed because removal shifts the
			// indices.
			for (int i = 0; i < TuboContainer.listaTodosTubos.size(); i++) {
				if (TuboContainer.listaTodosTubos.get(i) == tubo) {
					TuboContainer.listaTodosTubos.remove(i);
					break;
				}
			}
		}
	}

	@Override
	public void novo() {
	}

	@Override
	public void salvar() {
		if (!validaCampos()) {
			return;
		}
		try {
			// Removed loaded tubes are written first, then new tubes the container holds as added.
			// Both go through gravarTubo with the current shelf.
			for (Tubo tubo : tubosCarregados) {
				if (tubo.removido) {
					TuboDao.gravarTubo(tubo, estante);
				}
			}
			for (Tubo tubo : tubosLidos) {
				if (!tubo.removido && container.isTuboAdicionado(tubo)) {
					TuboDao.gravarTubo(tubo, estante);
				}
			}
			// arquivaSQL comes after every write, so a failure midway reaches anulaSQL below
			// instead.
			Conexao.arquivaSQL();
			// Reloading resets both lists from the database, so temAlteracoes turns false and the
			// status returns to 1.
			carregarEstante(estante);
		} catch (Exception ex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível gravar os tubos da estante.\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	@Override
	public void cancelar() {
		// With nothing pending there is no question, and the shelf is simply reloaded, discarding
		// unsaved additions and removals.
		if (temAlteracoes() && Funcoes.mensagem(this, "Os tubos adicionados/removidos serão perdidos.", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			if (estante != null) {
				carregarEstante(estante);
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, "Não foi possível recarregar a estante.\n" + ex.getMessage(), ex.getStackTrace());
		}
	}

	@Override
	public void excluir() {
	}

	@Override
	public void editar() {
	}

	@Override
	public void fechar() {
		if (temAlteracoes() && Funcoes.mensagem(this, "Os tubos adicionados/removidos não foram gravados.\nDeseja sair mesmo assim?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
			return;
		}
		// Clearing drops this screen's tubes from the shared list before the window hides.
		limparEstante();
		textEstante.clear();
		// Only a screen that is still the static instance clears it, so closing an older screen
		// doesn't hide a newer one from static readers.
		if (instancia == this) {
			instancia = null;
		}
		setVisible(false);
	}

	@Override
	public boolean validaCampos() {
		if (estante == null) {
			Funcoes.mensagem(this, "Informe a estante.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		return true;
	}

	@Override
	public String getRetornoParaPesquisa() {
		return "";
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}
}

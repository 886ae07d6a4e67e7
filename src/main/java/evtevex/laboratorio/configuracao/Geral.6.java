package evtevex.laboratorio.configuracao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.apijalisintegracao.ComunicacaoAPI;
import evtevex.integracao.apijalisintegracao.ComunicacaoFactory;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.BandeirasCartoes;
import evtevex.laboratorio.util.faturamento.ImprimirFatura;
import evtevex.laboratorio.util.faturamento.ImprimirResumoFatura;
import evtevex.relatorio.Editor;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.DialogoFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Geral extends FrmPadrao implements ActionListener, ListSelectionListener, ThreadFinalizadaListener {

	private static String PARAMETRO_PERMITIR_FILIAIS_INTEGRACAO = "filiaisIntegracao";

	private String modeloFatura = ParametrosGerais.getModeloFaturaPadrao(); //Modelo padrão da fatura ou vazio
	private String modeloResumo = ParametrosGerais.getModeloResumoFaturaPadrao();

	private JButton botaoFechar = new JButton("Fechar");
	private JButton botaoSalvar = new JButton("Salvar");
	private JButton botaoCancelar = new JButton("Cancelar");

	private JPopupMenu menu = new JPopupMenu("");
	private JMenuItem menuNovo = ComponenteFactory.novoJMenuItem(menu, "Novo/Alterar", this);
	private JMenuItem menuRemover = ComponenteFactory.novoJMenuItem(menu, "Remover", this);

	private JPopupMenu menuResumo = new JPopupMenu("");
	private JMenuItem menuNovoResumo = ComponenteFactory.novoJMenuItem(menuResumo, "Novo/Alterar", this);
	private JMenuItem menuRemoverResumo = ComponenteFactory.novoJMenuItem(menuResumo, "Remover", this);

	private JCheckBox checkTuboPrimario = new JCheckBox("Utilizar tubo primário");
	private JCheckBox checkCapacidadeTuboPrimario = new JCheckBox("Calcular a capacidade do tubo primário");

	//Os paineis
	JPanel panelPadroes = new JPanel(null);
	JPanel panelOpcoes = new JPanel(new GridBagLayout());
	JPanel panelExigencias = new JPanel(new GridBagLayout());

	TTextField txtCodModelo = new TTextField(5, 1); // modelo_relatorio_laboratorial
	JTextField txtDescModelo = new JTextField();

	TTextField txtCodCidade = new TTextField(5, 1); // cidade padrao
	JTextField txtDescCidade = new JTextField();

	JTextField txtCodContaCaixa = new JTextField(); // Conta caixa
	JTextField txtDescContaCaixa = new JTextField();

	TTextField textDigitosTubo = new TTextField(3, 1); //Configura quantos digitos é o tubo.
	JComboBox comboIntegracao = new JComboBox<String>(new String[] { Tipos.tipoIntegracao("N"),
			Tipos.tipoIntegracao("M"), Tipos.tipoIntegracao("F"), Tipos.tipoIntegracao("W") });

	DefaultListModel modeloListIpIntegracao = new DefaultListModel();
	JList listaIpIntegracao = new JList(modeloListIpIntegracao);

	private TTextField textIpWsNfse = new TTextField(15, 3);
	private TTextField textPortaWsNfse = new TTextField(5, 1);

	private JButton buttonPermiteCadastroFilial = ComponenteFactory.novoJButton("Permitir Filiais", this);
	private JButton buttonModeloFatura = ComponenteFactory.novoJButton("Modelo fatura", this);
	private JButton buttonModeloResumo = ComponenteFactory.novoJButton("Modelo resumo", this);
	private JButton buttonBandeirasCartao = ComponenteFactory.novoJButton("Bandeiras de cartões", this);
	private JButton buttonIndicacoesPaciente = ComponenteFactory.novoJButton("Indicações de paciente", this);

	private JComboBox comboIntegracaoHospital = new JComboBox<>(ProtocoloIntegracaoHospital.values());
	private CheckItemFiltro itemFiliaisIntegrarSigh = new CheckItemFiltro("Filiais", "Filtrar", "Pesquisando filiais", "true");
	@SuppressWarnings("rawtypes")
	private JComboBox comboFilialPadraoSigh = new JComboBox<>();

	JPanel panelAutoCopia = new JPanel(new GridBagLayout());
	JList listTabelaCopia = new JList(modeloTabelaCopia);
	DefaultListModel modeloFiliais = new DefaultListModel();
	DefaultListModel modeloSelecao = new DefaultListModel();
	JList listFiliais = ComponenteFactory.novoJList(modeloFiliais, null, null, null);
	JList listSelecao = ComponenteFactory.novoJList(modeloSelecao, null, null, null);
	JButton buttonMarcar = ComponenteFactory.novoJButton(">", this, null, new Dimension(40, 20));
	JButton buttonDesmarcar = ComponenteFactory.novoJButton("<", this, null, new Dimension(40, 20));
	JButton buttonMarcarTodos = ComponenteFactory.novoJButton(">>", this, null, new Dimension(40, 20));
	JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("<<", this, null, new Dimension(40, 20));

	ArrayList<DadosFilial> filiaisDisponiveis = new ArrayList<DadosFilial>();
	JButton buttonEnviarTodos = ComponenteFactory.novoJButton("Selecionar todos >>", this);
	JButton buttonRemoverTodos = ComponenteFactory.novoJButton("<< Remover todos", this);

	private BandeirasCartoes[] bandeiras = null;
	private ArrayList<String[]> indicacoes = null;

	private String filiaisIntegracao = null;
	private boolean isCarregando = false; //para desbloquear componentes ao finalizar o carregamento.

	public static long getModuloAcesso() {
		return 500100000;
	}

	private boolean validaCampos() {
		// parseInt throws on an empty or non-numeric digit count. The count must cover the length
		// of maxValorTubo(): with 3 digits and "1234" (4 characters) the save is rejected.
		if (Integer.parseInt(textDigitosTubo.getText()) < maxValorTubo().length()) {
			Funcoes.mensagem(
					this,
					"Verifique a configuração de dígitos do tubo, os valores são incompatíveis com os cadastros",
					1);
			textDigitosTubo.selectAll();
			textDigitosTubo.grabFocus();
			return false;
		}

		if (Funcoes.textoVazio(txtCodModelo.getText())) {
			Funcoes.mensagem(this, "Campo modelo não informado", 1);
			txtCodModelo.selectAll();
			txtCodModelo.grabFocus();
			return false;
		}
		// The description field reads "Não cadastrado" when the typed code was not found. The code
		// alone being filled is not enough.
		if (!Funcoes.textoVazio(txtCodModelo.getText()) && txtDescModelo.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Modelo não localizado", 1);
			txtCodModelo.selectAll();
			txtCodModelo.grabFocus();
			return false;
		}
		if (Funcoes.textoVazio(txtCodCidade.getText())) {
			Funcoes.mensagem(this, "Campo cidade não informado", 1);
			txtCodCidade.selectAll();
			txtCodCidade.grabFocus();
			return false;
		}
		if (!Funcoes.textoVazio(txtCodCidade.getText()) && txtDescCidade.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Cidade não localizada", 1);
			txtCodCidade.selectAll();
			txtCodCidade.grabFocus();
			return false;
		}
		if (Funcoes.textoVazio(txtCodContaCaixa.getText())) {
			Funcoes.mensagem(this, "Campo conta caixa não informado", 1);
			txtCodContaCaixa.selectAll();
			txtCodContaCaixa.grabFocus();
			return false;
		}

		if (!Funcoes.textoVazio(txtCodContaCaixa.getText()) && txtDescContaCaixa.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Conta caixa não localizada", 1);
			txtCodContaCaixa.selectAll();
			txtCodContaCaixa.grabFocus();
			return false;
		}

		// Only the integration type whose text starts with "F" needs an IP list, and that list is
		// tested before saving.
		if (comboIntegracao.getSelectedItem().toString().substring(0, 1).equalsIgnoreCase("F")) {
			if (modeloListIpIntegracao.size() <= 0) {
				Funcoes.mensagem(this, "Nenhum IP foi informado para integração.", 1);
				return false;
			} else {
				SplashMensagem splash = SplashMensagem.getInstancia(this);
				// Registered so threadIniciada/threadFinalizada can lock and unlock the screen
				// while the hosts are tested.
				splash.addThreadListener(this);

				String msg = "Aguarde, testando conexão com servidor de integração. ";
				splash.mostrar(msg);

				boolean temIPValido = false;
				for (int i = 0; i < modeloListIpIntegracao.size(); i++) {
					String host = (String) modeloListIpIntegracao.getElementAt(i);
					// Integer percentage before each host. With 3 hosts it shows 0%, 33% and 66%;
					// the final 100% is set after the loop.
					splash.setText(msg + (i * 100) / modeloListIpIntegracao.size() + "%");

					ComunicacaoAPI comunicacaoAPI = ComunicacaoFactory.getComunicacao(host);
					// The call comes before the || so every host is contacted even after one has
					// already answered.
					temIPValido = comunicacaoAPI.apiRespondendo() || temIPValido;
				}
				splash.setText(msg + "100%");

				// An unreachable server only produces a warning. Validation goes on and can still
				// return true.
				if (!temIPValido) {
					if (modeloListIpIntegracao.size() == 1) {
						Funcoes.mensagem(
								this,
								"O IP informado para o servidor de integração é incorreto, o servidor de integração não está iniciado ou a conexão não pôde ser estabelecida.",
								2);
					} else if (modeloListIpIntegracao.size() > 1) {
						Funcoes.mensagem(
								this,
								"Os IPs informados para o servidor de integração são incorretos, o servidor de integração não está iniciado ou a conexão não pôde ser estabelecida.",
								2);
					}
				}
				listaIpIntegracao.grabFocus();
				splash.apagar();
			}
		}

		// If the lookup fails the error is shown and this stays false, so the NFSe check below is
		// skipped.
		boolean haNotasEletronicas = false;
		try {
			haNotasEletronicas = new NotaFiscalService().haNotaFiscalEletronicaGerada(Variaveis.filialPadrao);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível buscar notas eletrônicas.\n" + e.getMessage(), e.getStackTrace());
		}

		if (haNotasEletronicas && (Funcoes.textoVazio(textIpWsNfse) || Funcoes.textoVazio(textPortaWsNfse))) {
			// A return of 0 accepts saving with the NFSe address or port empty. Any other answer
			// puts focus back on the IP field.
			if (Funcoes
					.mensagem(this, "O IP WebService NFSe ou Porta de NFSe foram removidos, deseja continuar?", 4) == 0) {
				return true;
			}
			textIpWsNfse.selectAll();
			ScreenUtil.requisitarFoco(textIpWsNfse);
			return false;
		}
		return true;
	}

	/**
	 * Opens the branch filter for the current integration type and stores the chosen codes in
	 * filiaisIntegracao. The codes are a comma-separated list wrapped under the
	 * PARAMETRO_PERMITIR_FILIAIS_INTEGRACAO tag. Cancelling leaves the value unchanged.
	 */
	private void filtraFiliaisPermitidas() {
		Map<Integer, String[]> map = new HashMap<Integer, String[]>();
		String selecao = comboIntegracao.getSelectedItem().toString().substring(0, 1);
		DialogoFiltro item = new DialogoFiltroPermitirFiliais((JFrame) getTopLevelAncestor(), "Filiais", true, selecao);
		// The stored value is parsed back so the dialog opens with the current codes preselected,
		// under key 0.
		if (!Funcoes.textoVazio(filiaisIntegracao)) {
			String[] aux = StringUtil.getValores(filiaisIntegracao, PARAMETRO_PERMITIR_FILIAIS_INTEGRACAO, false);
			map.put(new Integer(0), aux[0].split(","));
		}
		item.setDados(map, "filiais_postocoleta", new String[] { "fil_codigo", "fil_descricao" }, new String[] {
				"Código", "Descrição" }, new int[] { 70, 0 }, "");
		item.setVisible(true);
		StringBuilder bui = new StringBuilder();
		String[] sel = item.getSelecionados(0);
		// The selection is read before ok(), but it is only used when the dialog was confirmed.
		if (item.ok()) {
			if (sel != null && sel.length > 0) {
				// Selected codes 1, 4 and 7 become "1,4,7".
				for (int i = 0; i < sel.length; i++) {
					bui.append(sel[i]);
					if (i < sel.length - 1)
						bui.append(",");
				}
			} else if (selecao.equalsIgnoreCase("M") || selecao.equalsIgnoreCase("N")) {
				// limpa -> permite todas as filiais
				filiaisIntegracao = "";
			}

			XMLStringBuilder xml = new XMLStringBuilder();
			xml.escrever(PARAMETRO_PERMITIR_FILIAIS_INTEGRACAO, bui.toString());
			// An empty selection never overwrites filiaisIntegracao with an empty XML tag.
			if (!Funcoes.textoVazio(bui.toString())) {
				filiaisIntegracao = xml.toString();
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The first three checks are independent ifs. The checks from buttonEnviarTodos on form
		// one else-if chain.
		if (e.getSource() == buttonBandeirasCartao) {
			ConfiguraBandeirasCartoes conf = new ConfiguraBandeirasCartoes(bandeiras, Laboratorio.getInstancia());
			conf.setVisible(true);
			// The previous brands are kept when the dialog closes without saving.
			if (conf.getSalvar()) {
				bandeiras = conf.getBandeiras();
			}
		}

		if (e.getSource() == buttonIndicacoesPaciente) {
			ConfiguraIndicacoesPaciente conf = new ConfiguraIndicacoesPaciente(indicacoes);
			conf.setVisible(true);
			if (conf.getSalvar()) {
				indicacoes = conf.getIndicacoes();
			}
		}

		if (e.getSource() == buttonPermiteCadastroFilial) {
			filtraFiliaisPermitidas();
		}

		// Adds every available branch to every table. contemFilial keeps a branch from being added
		// twice.
		if (e.getSource() == buttonEnviarTodos) {
			for (Tabela t : tabelas) {
				for (DadosFilial f : filiaisDisponiveis) {
					if (!t.contemFilial(f.getCodigo()))
						t.adicionaSelecao(f);
				}
			}
			// Refreshes the two lists for the table shown, if one is selected.
			if (listTabelaCopia.getSelectedIndex() > -1)
				tabelaSelecionada();
		} else if (e.getSource() == buttonRemoverTodos) {
			for (Tabela t : tabelas) {
				t.limpaSelecao();
			}
			if (listTabelaCopia.getSelectedIndex() > -1)
				tabelaSelecionada();
		} else if (e.getSource() == buttonMarcar) {
			// Focus goes back to the source list only while it still has items.
			if (listFiliais.getSelectedIndex() > -1) {
				moveFilial(modeloFiliais, modeloSelecao, listFiliais.getSelectedIndex());
				if (!modeloFiliais.isEmpty())
					listFiliais.grabFocus();
			}
		} else if (e.getSource() == buttonDesmarcar) {
			// No index check here: moveFilial ignores -1 when nothing is selected.
			moveFilial(modeloSelecao, modeloFiliais, listSelecao.getSelectedIndex());
			if (!modeloSelecao.isEmpty())
				listSelecao.grabFocus();
		} else if (e.getSource() == buttonMarcarTodos) {
			// Always moves index 0, because each move shifts the remaining items up.
			while (!modeloFiliais.isEmpty())
				moveFilial(modeloFiliais, modeloSelecao, 0);
		} else if (e.getSource() == buttonDesmarcarTodos) {
			while (!modeloSelecao.isEmpty())
				moveFilial(modeloSelecao, modeloFiliais, 0);
		} else if (e.getSource() == buttonModeloFatura) {
			menu.show(buttonModeloFatura.getParent(), buttonModeloFatura.getX(), buttonModeloFatura.getY()
					+ buttonModeloFatura.getHeight());
		} else if (e.getSource() == buttonModeloResumo) {
			menuResumo.show(buttonModeloResumo.getParent(), buttonModeloResumo.getX(), buttonModeloResumo.getY()
					+ buttonModeloResumo.getHeight());
		} else if (e.getSource() == menuNovo) {
			alterarModeloFatura();
		} else if (e.getSource() == menuRemover) {
			// An empty model means none is set. The next edit then starts from a blank layout.
			modeloFatura = "";
		} else if (e.getSource() == menuNovoResumo) {
			alterarModeloResumo();
		} else if (e.getSource() == menuRemoverResumo) {
			modeloResumo = "";
		}
	}

	private void alterarModeloFatura() {
		Editor editor = new Editor((JFrame) getTopLevelAncestor(), "Configurando fatura padrão", true);
		editor.setCamposDoBanco(ImprimirFatura.getCampos());
		// Loads the current layout only when one exists. Otherwise the editor opens empty.
		if (!Funcoes.textoVazio(modeloFatura)) {
			editor.setAtributos(modeloFatura);
		}
		editor.setVisible(true);
		// The model changes only when the editor is confirmed.
		if (editor.ok())
			modeloFatura = editor.getAtributos();
	}

	private void alterarModeloResumo() {
		Editor editor = new Editor((JFrame) getTopLevelAncestor(), "Configurando resumo de fatura padrão", true);
		editor.setCamposDoBanco(ImprimirResumoFatura.CAMPOS);
		if (!Funcoes.textoVazio(modeloResumo)) {
			editor.setAtributos(modeloResumo);
		}
		editor.setVisible(true);
		if (editor.ok())
			modeloResumo = editor.getAtributos();
	}

	@SuppressWarnings("unchecked")
	private void moveFilial(DefaultListModel origem, DefaultListModel destino, int posOrigem) {
		if (origem.isEmpty() || posOrigem < 0 || posOrigem >= origem.getSize())
			return;
		Tabela t = (Tabela) listTabelaCopia.getSelectedValue();
		// Which way the element moves decides whether the table drops it or adds it.
		if (origem == modeloSelecao)
			t.removeSelecao((DadosFilial) origem.getElementAt(posOrigem));
		else
			t.adicionaSelecao((DadosFilial) origem.getElementAt(posOrigem));
		// The element is read and copied before remove(), because removing first would shift the
		// next item into posOrigem.
		destino.addElement(origem.getElementAt(posOrigem));
		origem.remove(posOrigem);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource() == listTabelaCopia) {
			tabelaSelecionada();
		}
	}

	/**
	 * While isCarregando is true every panel and the save, cancel and close buttons are disabled.
	 */
	private void controlaCampos() {
		ScreenUtil.habilitarDesabilitarComponentes(panelPadroes, !isCarregando);
		ScreenUtil.habilitarDesabilitarComponentes(panelOpcoes, !isCarregando);
		ScreenUtil.habilitarDesabilitarComponentes(panelExigencias, !isCarregando);
		ScreenUtil.habilitarDesabilitarComponentes(panelAutoCopia, !isCarregando);
		// Capacity calculation only makes sense with the primary tube option on.
		checkCapacidadeTuboPrimario.setEnabled(!isCarregando && checkTuboPrimario.isSelected());

		// Runs after the panels are switched, so the SIGH-only rule decides the final state of
		// those three components.
		controlaEventoGeradorSigh();

		botaoCancelar.setEnabled(!isCarregando);
		botaoSalvar.setEnabled(!isCarregando);
		botaoFechar.setEnabled(!isCarregando);
	}

	/**
	 * These fields are enabled only when the hospital protocol is SIGH.
	 */
	private void controlaEventoGeradorSigh() {
		comboEventoGeradorIntegracaoSigh
				.setEnabled(comboIntegracaoHospital.getSelectedItem() == ProtocoloIntegracaoHospital.SIGH);
		itemFiliaisIntegrarSigh
				.setEnabled(comboIntegracaoHospital.getSelectedItem() == ProtocoloIntegracaoHospital.SIGH);
		comboFilialPadraoSigh
				.setEnabled(comboIntegracaoHospital.getSelectedItem() == ProtocoloIntegracaoHospital.SIGH);
	}

	@Override
	public void threadIniciada(EventObject e) {
		isCarregando = true;
		controlaCampos();
	}

	@Override
	public void threadFinalizada(EventObject e) {
		isCarregando = false;
		controlaCampos();
	}
}

package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.Biometria;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.apache.commons.codec.binary.Base64;

/**
 * Form for handing over results. It loads a requisition with its patient and payment box (caixa),
 * and optionally a multiguia table, and it listens for its own buttons and for caixa and reversal
 * events.
 */
public class EntregaResultado extends FrmPadrao implements ActionListener, EstornoCaixaListener, CaixaListener {

	private javax.swing.JTable tableMultiguia = new JTable();
	private JPanel panelCaixa = new JPanel(null);

	private ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame",
			"Previsão", "Entrega", "Sit"});
	private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[]{"Código", "Data"});

	private JButton buttonObservacoes = ComponenteFactory.novoJButton("Observações", 'b', this);
	private JLabel labelVUsuario = new JLabel();
	private JLabel labelVDataHora = new JLabel();
	private TTextField txtCodRequisicao = new TTextField(12, 1);
	private TTextField textFilial = new TTextField(5, 1);
	private TAvisoLabel labelVPaciente = new TAvisoLabel();
	private JLabel labelVIdade = new JLabel();
	private JLabel labelVNasc = new JLabel();
	private TAvisoLabel labelVSexo = new TAvisoLabel();
	private JLabel labelCodDestino = new JLabel();
	private JLabel labelDescDestino = new JLabel();
	private JLabel labelVConvenio = new JLabel();
	private JLabel labelVMedico = new JLabel();

	private TTextField txtDataPrevista = new TTextField(10, 4);
	private TTextField txtHoraPrevista = new TTextField(5, 6);
	/**
	 * Usado para definir se o paciente será avisado ou não,
	 * caso tenha sido definida uma data e hora de previsão.
	 */
	private JCheckBox checkAvisar = new JCheckBox("Avisar paciente");

	private JLabel labelSaldo = new JLabel("Saldo: ");
	private JLabel labelFoto = new JLabel("");
	private ImageIcon fotoPaciente = null;

	private JButton buttonReceberGuia = ComponenteFactory.novoJButton("Receber guia/pedido", 'g', this);

	private int status = 1;
	/**
	 * Remaining amount of the current caixa. It is 0 whenever nothing is left to pay.
	 */
	private double saldo = 0;

	private boolean deveGuia = false;
	private Caixa caixa = new Caixa(this);
	/**
	 * One Caixa per multiguia row, indexed like modeloMultiguia. A single requisition uses slot 0.
	 */
	private Caixa[] registroCaixa;
	private DadosConvenios convenio;
	private DadosConvenios convenioRepasse = null;
	private boolean deviaGuiaRepasse = false;
	private int codigoPaciente = -1;
	/**
	 * Long.parseLong drops the leading zero, so this value is 200900103.
	 */
	private final long ACESSO_ALTERAR_DESCONTO = Long.parseLong("0200900103");
	private final long ACESSO_ALTERAR_ACRESCIMO = Long.parseLong("0200900104");
	private final long ACESSO_MOVIMENTAR_CAIXA = Long.parseLong("0200900105");
	private final long ACESSO_ALTERAR_DATA_CAIXA = Long.parseLong("0200900106");
	private final long ACESSO_ALTERAR_CONTA_CAIXA = Long.parseLong("0200900107");
	//Permiti estornar o pagamento
	private final long ACESSO_ESTORNAR_PAGAMENTO = Long.parseLong("0200900108");

	// Não permitir inserir o pagamento enquanto não há nenhum
	private final long ACESSO_MOVIMENTAR_SEM_PAGAMENTO = Long.parseLong("0200900111");
	private final long ACESSO_ESTORNO_REPASSE_CAIXA = Long.parseLong("0200900113");

	private final long ACESSO_SALVAR_SEM_PAGADOR = Long.parseLong("0200900115");

	private MostrarObservacoes mostrarObservacoes = null;
	private boolean isExibirMultiguia = false;

	private String biometriaPaciente = null;

	private boolean acessoImprimirDevedora = Acesso.getAcesso(ACESSO_IMPRIMIR_DEVEDORA);
	private ConvenioService convenioService = new ConvenioService();

	/**
	 * Returns false when the patient has no stored fingerprint, when no capture device is found
	 * for the local parameter (id -1), or when verification throws.
	 */
	private boolean verificaImpressaoDigital() {
		if (Funcoes.textoVazio(biometriaPaciente)) {
			Funcoes.mensagem(this, "Não há uma impressão digital cadastrada para o paciente.", 5);
			return false;
		}
		String name = ParametrosLocais.getParametro("biometriaCaptura");
		short id = Biometria.getDispositivo(name);

		if (id > -1) {
			Funcoes.mensagem(this, "Informe a digital do paciente.", 5);

			try {
				return Biometria.verificar(id, biometriaPaciente, true);
			} catch (Exception ex) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * A non-blank filial typed on the form wins. Otherwise the default filial is used.
	 */
	private String getCodigoFilial() {
		if (!Funcoes.textoVazio(textFilial.getText())) {
			return textFilial.getText();
		} else {
			return Variaveis.filialPadrao;
		}
	}

	/**
	 * Mostra os dados da requisição
	 * 
	 * @param <b>codigo</b> código da requisição
	 */
	private void mostraDadosRequisicao(String codigo, boolean acessoLabApoio) {
		// A blank code runs no query. It only clears the field and refocuses it.
		if ((codigo == null) || (Funcoes.textoVazio(codigo))) {
			txtCodRequisicao.clear();
			txtCodRequisicao.grabFocus();
			return;
		}

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();

		try {
			String sql = getSQLRequisicao(codigo, acessoLabApoio);
			ResultSet rs = Conexao.executeQuery(st, sql);

			if (rs.next()) {
				// The convenio must be loaded before mostraDadosCaixa, because criarCaixa reads
				// this.convenio for the caixa and for the repasse lookup.
				convenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codigo"));

				// Caixa
				mostraDadosCaixa(codigo, st2, st3, rs);
				// Paciente
				this.mostraDadosPaciente(rs);

				// The multiguia question is asked only while the multiguia view is off, so it is
				// not repeated once accepted.
				if (!this.isExibirMultiguia) {
					StringBuilder mensagemGuia = new StringBuilder();
					mensagemGuia.append(RecepcaoUtil.mensagemMultiGuias(getCodigoFilial(), codigo));
					if (!Funcoes.textoVazio(mensagemGuia.toString())) {
						mensagemGuia.append("\nDeseja adicionar multiguias?");
						// An answer of 0 switches to the multiguia view. Any other answer loads
						// the delivered exams for this code alone.
						if (Funcoes.mensagem(this, mensagemGuia.toString(), 4) == 0) {
							this.isExibirMultiguia = true;
							posicionaComponentes();
							carregaValoresMultiguia(codigo);

							int linha = getLinhaMultiguia(codigo);
							tableMultiguia.addRowSelectionInterval(linha, linha);
						} else {
							this.carregarExamesEntregues(Integer.parseInt(codigo));
						}
					} else {
						this.carregarExamesEntregues(Integer.parseInt(codigo));
					}
				}

				mostrarObservacoes.clear();
				mostrarObservacoes.setObservacao(rs.getString("req_obs"));
				new ApresentarPendencias(codigo, this.getCodigoFilial(), rs.getString("pac_codigo"), st,
						Boolean.valueOf(this.isExibirMultiguia));

				// The exam model is cleared before reloading so rows from the previous requisition
				// do not accumulate.
				this.modeloExame.clear();

				this.carregarDadosExames(codigo);

			} else {
				// If no row is found, status returns to 1 and the patient and caixa fields keep
				// their previous contents.
				Funcoes.mensagem(this, "Requisição não localizada", 2);
				this.status = 1;
			}

			rs.close();

			// This runs on both the found and the not-found paths.
			this.buttonObservacoes.setVisible(mostrarObservacoes.temObs());
			this.validaBotaoImprimirTodos(acessoImprimirDevedora);

		} catch (Exception sqlex) {
			ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "EntregaResultado (1134)");
		} finally {
			Conexao.fecharStatement(st, st2, st3);
		}

		Conexao.fecharStatement(st);

		this.labelVUsuario.setText("");
		this.labelVDataHora.setText("");

		this.controlaCampos(this.status == 1, false);
	}

	/**
	 * Returns the first row whose code column equals codigo, or -1 when there is none.
	 */
	private int getLinhaMultiguia(String codigo) {
		int linha = -1;
		for (int i = 0; i < modeloMultiguia.getRowCount(); i++) {
			if (modeloMultiguia.getValueAt(i, 0).equals(codigo)) {
				linha = i;
				break;
			}
		}
		return linha;
	}

	private void mostraDadosPaciente(ResultSet rs) throws SQLException {
		this.fotoPaciente = null;
		if (!DBUtil.campoNull(rs.getString("pac_foto")) && (!Funcoes.textoVazio(rs.getString("pac_foto")))) {
			String imagem64 = rs.getString("pac_foto");
			try {
				// A decode or image failure is only printed, and the form goes on without the new
				// photo.
				this.fotoPaciente = new ImageIcon(new Base64().decode(imagem64));
				// 4 = Image.SCALE_SMOOTH
				this.labelFoto.setIcon(new ImageIcon(this.fotoPaciente.getImage().getScaledInstance(90, 80, 4)));
				this.labelFoto.revalidate();
				this.labelFoto.repaint();

				this.labelFoto.getTopLevelAncestor().repaint();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.posicionaComponentes();
		}

		this.biometriaPaciente = rs.getString("pac_digital");

		this.codigoPaciente = rs.getInt("pac_codigo");

		this.labelVPaciente.setText(rs.getString("pac_nome"));
		labelVPaciente.setNomeSocial(rs.getString("pac_nomesocial"));

		labelVSexo.setGenero(rs.getString("pac_genero"));

		this.labelVIdade.setText(rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")));
		this.labelVIdade.setToolTipText(Funcoes.getIdadePorExtenso(rs.getDate("pac_datanasc"), rs.getDate("req_data")));

		Date dataNasc = rs.getDate("pac_datanasc");
		if (dataNasc != null) {
			labelVNasc.setText(Funcoes.formataData(dataNasc));
		}

		labelVSexo.setText(Tipos.tipoSexo(rs.getString("pac_sexo")));

		labelVConvenio.setText(rs.getString("con_fantasia"));

		labelVMedico.setText(rs.getString("med_nome"));
		labelCodDestino.setText(rs.getString("des_codigo"));
		labelDescDestino.setText(rs.getString("des_descricao"));

		checkAvisar.setSelected(rs.getBoolean("req_avisarpaciente"));

		// With "avisar" set, the forecast fields stay empty. Otherwise they show the stored date,
		// and the hour only when a date exists.
		if (checkAvisar.isSelected()) {
			this.txtDataPrevista.clear();
			this.txtHoraPrevista.clear();
		} else {
			if (!DBUtil.campoNull(rs.getString("req_dataentregaprev"))) {
				this.txtDataPrevista.setText(Funcoes.formataData(rs.getDate("req_dataentregaprev")));

				if (!DBUtil.campoNull(rs.getString("req_horaentregaprev"))) {
					this.txtHoraPrevista.setText(Funcoes.formataHora(rs.getTime("req_horaentregaprev"), false));
				}
			}
		}

		if (rs.getBoolean("req_deveguia")) {
			Funcoes.mensagem(this, "Requisição sem guia", 2);
		}

		if (rs.getBoolean("pac_imprimircarteira")) {
			Funcoes.mensagem(this, "O paciente tem carteira para ser impressa", 2);
		}
	}

	/**
	 *
	 * Método responsável por atualizar as informações da requisição.
	 *
	 * @param codigo código da requisição
	 *
	 */
	private void atualizarInfoRequisicao(String codigo) {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();

		try {
			String sql = getSQLRequisicao(codigo, Acesso.getAcesso(Long.parseLong("0200900116")));
			ResultSet rs = Conexao.executeQuery(st, sql);

			if (rs.next()) {
				mostraDadosCaixa(codigo, st2, st3, rs);
				// Paciente
				this.mostraDadosPaciente(rs);

				this.mostrarObservacoes.setObservacao(rs.getString("req_obs"));
				this.buttonObservacoes.setVisible(mostrarObservacoes.temObs());
			}

			this.carregarDadosExames(codigo);

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
		}
	}

	private void mostraDadosCaixa(String codigo, Statement st2, Statement st3, ResultSet rs) throws SQLException, Exception {
		// localizar gives a negative value when the code is not in the multiguia table, so the
		// lookup falls back to slot 0.
		int colunaRequisicao = modeloMultiguia.localizar(0, codigo) < 0 ? 0 : modeloMultiguia.localizar(0, codigo);

		// A caixa already kept for this row is reused, so its remaining value is shown without
		// rebuilding it from the query.
		if (this.registroCaixa != null && this.registroCaixa[colunaRequisicao] != null) {
			panelCaixa.setVisible(this.registroCaixa[colunaRequisicao].getValorRestante() > 0);
			if (panelCaixa.isVisible()) {
				saldo = this.registroCaixa[colunaRequisicao].getValorRestante();
			} else {
				saldo = 0;
			}
		} else {
			this.caixa = criarCaixa(codigo, st2, st3, rs);

			// The panel and saldo follow the remaining value. For example, 0 hides the panel and
			// leaves saldo at 0.
			panelCaixa.setVisible(caixa.getValorRestante() > 0);
			if (panelCaixa.isVisible()) {
				saldo = caixa.getValorRestante();
				// A new caixa is kept per row only in the multiguia view, and only when something
				// remains to pay.
				if (this.isExibirMultiguia) {
					this.registroCaixa[colunaRequisicao] = this.caixa;
				}
			}
		}
		labelSaldo.setText("Saldo: " + Funcoes.formataDecimal(saldo));
	}

	private Caixa criarCaixa(String codigo, Statement st2, Statement st3, ResultSet rs)
		throws SQLException, Exception {
		this.deveGuia = rs.getBoolean("req_deveguia");

		// The receive-guide button is shown only when the requisition still owes a guide.
		buttonReceberGuia.setVisible(this.deveGuia);

		Caixa caixa = new Caixa(null);

		caixa.setDadosConvenio(this.convenio);

		// Blank discount and surcharge columns are treated as 0.
		caixa.setPercentualDesconto(Funcoes.textoVazio(rs.getString("req_desconto")) ? 0 : rs.getDouble("req_desconto"));
		caixa.setPercentualAcrescimo(
			Funcoes.textoVazio(rs.getString("req_acrescimo")) ? 0 : rs.getDouble("req_acrescimo"));
		caixa.setValorAcrescimo(
			Funcoes.textoVazio(rs.getString("req_vlracrescimo")) ? 0 : rs.getDouble("req_vlracrescimo"));
		caixa.setValorDesconto(
			Funcoes.textoVazio(rs.getString("req_vlrdesconto")) ? 0 : rs.getDouble("req_vlrdesconto"));

		caixa.setValorExames(rs.getDouble("req_vlrexames"));
		caixa.setValorMateriais(rs.getDouble("req_vlrmateriais"));
		// valorTotalTaxa is coalesced to 0.0 in the query, so it is never NULL here.
		caixa.setTotalTaxa(new BigDecimal(rs.getDouble("valorTotalTaxa")));

		caixa.setFilial(getCodigoFilial());
		caixa.setObs(rs.getString("req_notacaixa"));
		// The payer name falls back to the patient name in the query. The payer CPF is used only
		// if it contains a digit; otherwise the patient's CPF is used.
		caixa.setDadosPagador(rs.getInt("pac_codigo"), rs.getString("nomePagador") ,
						Funcoes.temNumero(rs.getString("cpfPagador")) ? rs.getString("cpfPagador") : rs.getString("pac_cpf"));

		caixa.setDataRequisicao(rs.getDate("req_data"));
		caixa.setHabilitaAcrescimoPago(Acesso.getAcesso(ACESSO_ALTERAR_ACRESCIMO));
		caixa.setHabilitaDescontoPago(Acesso.getAcesso(ACESSO_ALTERAR_DESCONTO));
		caixa.setPermitirEstornoPagamento(Acesso.getAcesso(ACESSO_ESTORNAR_PAGAMENTO));
		caixa.setMovimentarCaixa(Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA));
		caixa.setAlterarData(Acesso.getAcesso(ACESSO_ALTERAR_DATA_CAIXA));

		// Saving without payer data is blocked only when the general parameter requires DMED payer
		// data and the user lacks ACESSO_SALVAR_SEM_PAGADOR.
		boolean exigir = ParametrosGerais.getExigirDadosPagadorDmed() ? !Acesso.getAcesso(ACESSO_SALVAR_SEM_PAGADOR) : false;
		caixa.setSalvarSemPagador(!exigir);

		caixa.setAlterarConta(Acesso.getAcesso(ACESSO_ALTERAR_CONTA_CAIXA));
		caixa.setNaoMovimentarCaixaSemPagamento(
			Acesso.getAcesso(ACESSO_MOVIMENTAR_SEM_PAGAMENTO));

		// st2 and st3 belong to the caller, which closes them in its finally block.
		caixa.setConveniosRepasse(ConvenioUtil.getConveniosRepasse(st2, st3, getCodigoFilial(), String.valueOf(this.convenio.getCodigo())));

		caixa.setPermitirEstornarRepasseConvenio(Acesso.getAcesso(ACESSO_ESTORNO_REPASSE_CAIXA));
		// The repasse convenio is looked up only when con_codrepasse is set.
		if (!DBUtil.campoNull(rs.getString("con_codrepasse"))) {
			this.convenioRepasse = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codrepasse"));

			caixa.setConvenioRepasseSelecionado(this.convenioRepasse);
		}

		deviaGuiaRepasse = rs.getBoolean("req_deveguiarepasse");

		caixa.setGuiaPrincipalRepasse(rs.getString("req_guiaprincipalrepasse"));
		caixa.setGuiaRepasse(rs.getString("req_guiarepasse"));
		caixa.setMatriculaRepasse(rs.getString("req_matricularepasse"));
		caixa.setDeveGuiaRepasse(rs.getBoolean("req_deveguiarepasse"));
		caixa.setValidadeCarteiraRepasse(rs.getDate("req_validadecarteirarepasse"));
		caixa.setValidadeGuiaRepasse(rs.getDate("req_validadeguiarepasse"));
		caixa.setPlanoRepasse(rs.getString("req_nomeplanorepasse"));
		caixa.setCodigoRequisicao(getCodigoFilial(), Integer.parseInt(codigo), true);
		caixa.posicionaFoco(1);
		return caixa;
	}

	/**
	 * Filial and code go through Long.parseLong, so only a parsed number is appended to the SQL.
	 * Non-numeric text throws NumberFormatException before any query runs.
	 */
	private String getSQLRequisicao(String codigo, boolean acessoLabApoio) {
		StringBuilder buf = new StringBuilder(
			"select d.pac_datanasc, d.fil_codigo as filialpaciente, d.pac_nome, d.pac_nomesocial, d.pac_cpf, d.pac_datanasc, a.req_idade, a.req_anomes, a.req_total, a.req_totpago, ");
		buf.append(
			"d.pac_sexo, coalesce(d.pac_genero, 0) as pac_genero, b.con_fantasia, c.med_nome, a.req_notacaixa, a.req_desconto, a.req_vlrdesconto, d.pac_foto, a.req_obs, ");
		buf.append(
			"a.req_avisarpaciente, a.req_dataentregaprev, a.req_horaentregaprev, a.pac_codigo, a.pac_codigo, a.req_deveguia, ");
		buf.append(
			" a.req_acrescimo, a.req_vlracrescimo, a.req_vlrexames, a.req_vlrmateriais, a.con_codigo, a.req_data, a.req_deveguia, ");
		buf.append(
			"a.des_codigo, des.des_descricao, d.pac_imprimircarteira, d.pac_digital, ");
		buf.append(
			"a.con_codrepasse, a.req_guiarepasse, a.req_matricularepasse, a.req_validadeguiarepasse,  ");
		// deveguiarepasse is coalesced to false, so a NULL column reads as "does not owe a guide".
		buf.append("a.req_validadecarteirarepasse, a.req_guiaprincipalrepasse, coalesce(a.req_deveguiarepasse, false) as req_deveguiarepasse, a.req_nomeplanorepasse ");
		buf.append(" ,COALESCE(d.pac_nomepagador, d.pac_nome) as nomePagador, d.pac_cpfpagador as cpfPagador, COALESCE(a.req_totaltaxa, 0.0) as valorTotalTaxa ");
		buf.append(" from requisicao a ");
		buf.append(
			"left join paciente d on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo ");
		buf.append(
			"left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
		// The alias "con" exists only when the service reports the permitir-pesquisa-apoio field.
		// The filter below checks the same condition, so both must stay in step.
		if(convenioService.getPossuiCampoPermitirPesquisaApoio()) {
			buf.append(
				"left join convenios con on d.fil_codigo = con.fil_codigo and d.con_codigo = con.con_codigo ");
		}
		buf.append(
			"left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf = c.med_uf ");
		buf.append(
			"left join destino des on a.fil_codigo = des.fil_codigo and a.des_codigo = des.des_codigo ");
		buf.append("where a.fil_codigo = ");
		buf.append(Long.parseLong(getCodigoFilial().trim()));
		buf.append(" and a.req_codigo = ");
		buf.append(Long.parseLong(codigo.trim()));
		buf.append(" and a.req_excluida = false ");
		// With lab-apoio access and that field present, a row passes if the patient's convenio
		// permits the search or the requisition's convenio is not apoiado. With access but without
		// the field, apoiado convenios are excluded. Without access, no filter is added.
		if (acessoLabApoio && convenioService.getPossuiCampoPermitirPesquisaApoio()) {
			buf.append(" and (COALESCE(con.con_permitirpesquisaapoio, false) OR NOT COALESCE(b.con_apoiado, false)) ");
		} else if(acessoLabApoio) {
			buf.append(" and COALESCE(b.con_apoiado, false) = false ");
		}
		return buf.toString();
	}

}

package evtevex.laboratorio.cadastro;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.model.vo.cadastro.AvisoFiliaisWeb;
import evtevex.model.vo.cadastro.FilialAcessoROLVO;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.logger.ErrorLogger;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import javax.swing.JComboBox;

/**
 * Branch registration form. It keeps the web and email settings in fields between dialogs, and the
 * dialogs edit copies of these values.
 */
public class Filial extends FrmCadPadrao implements ActionListener {
	/**
	 * The codes offered are C, V and A. configurarEmail tests the code "A".
	 */
	private JComboBox comboTipoFilial = new JComboBox(new TipoFilial[] { new TipoFilial("C", Tipos.tipoFilial("C")),
			new TipoFilial("V", Tipos.tipoFilial("V")), new TipoFilial("A", Tipos.tipoFilial("A")) });
	private TTextField txtCodigo = new TTextField(5, 1);
	private TTextField txtDescricao = new TTextField(80);
	private TTextField txtRazaoSocial = new TTextField(100);
	private TTextField txtCidade = new TTextField(5, 1);

	private TTextField txtDescCidade = new TTextField(80);
	private TTextField txtDescBairro = new TTextField(80);
	private TTextField txtEndereco = new TTextField(80);
	private TTextField txtCnpj = new TTextField(18, 7);
	private TTextField txtComplemento = new TTextField(50);
	private TTextField txtCEP = new TTextField(9, 9);
	private TTextFieldTelefone txtFax = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	private TTextFieldTelefone txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	private TTextField txtResponsavel = new TTextField(80);

	/**
	 * An empty base makes configurarWeb run the setup path instead of the settings dialog.
	 */
	String base, fraseIncompleto, fraseDevedor, fraseResponsavel, fraseProibido, email, site, imagemAssinatura,
			filiaisWeb;
	boolean mostrarDevedora;
	private boolean excecaoWebPaciente = false;
	private boolean excecaoWebConvenio = false;
	private boolean excecaoWebMedico = false;
	private boolean excecaoWebDestino = false;
	private boolean excecaoWebEntidade = false;
	boolean mostrarNaoAssinado, usarCPF, botaoImprimir, mostrarAssinatura, mensagemPopup,
			resultadoEmJanela, cabecalhoConfigurado;
	boolean enviarResultadoTexto = false, enviarResultadoStandAlone = false, enviarResultadoPdf = false,
			assinaturaExameWeb = false;

	/**
	 * Para permitir utilizar os acessos web da filial principal
	 */
	private boolean usarAcessosWebFilialPrincipal = false;

	/**
	 * lista dos acessos web utilizados para integração
	 */
	private ArrayList<FilialAcessoROLVO> listaAcessosWeb = new ArrayList<FilialAcessoROLVO>();

	/**
	 * lista temporária dos acessos web utilizados para integração
	 */
	private ArrayList<FilialAcessoROLVO> listaAcessosWebTemporario = new ArrayList<FilialAcessoROLVO>();

	/**
	 * Quantidade de página configurada para requisição
	 */
	private int qtdePaginaRequisicao;
	
	private boolean enviarImagemConvenio=false;
	private boolean enviarImagemDestino=false;
	private boolean enviarEmailConvenio=false;
	private boolean enviarEmailDestino=false;
	private boolean enviarEmailEntidade=false;
	private boolean enviarEmailMedico=false;
	private boolean enviarEmailPaciente=false;

	private String fraseEmailAniversario = "";
	private String fraseEmailResultados = "";
	private String fraseEmailSenhaWeb = "";
	private String fraseEmailRecoleta = "";
	private String fraseEmailRequisicao = "";
	private String fraseEmailProposta = "";
	private String fraseEmailCotacao = "";
	private String fraseEmailNotaFiscal = "";
	private String fraseResultadoPdf = "";

	private String fraseEmailSenhaWebMedico = "";

    private String fraseResultadoCertificadoAnalise="";
	
    private String fraseEmailEntrega = "";
	private String fraseEmailAgendamento = "";

    private String assuntoEmailAniversario = "";
	private String assuntoEmailResultados = "";
	private String assuntoEmailSenhaWeb = "";
	private String assuntoEmailRecoleta = "";
	private String assuntoEmailRequisicao = "";
	private String assuntoEmailProposta = "";
	private String assuntoEmailCotacaoFornecedor = "";
	private String assuntoEmailNotaFiscal = "";
	private String assuntoEmailResultadoPdf = "";

	private String assuntoEmailResultadoCertificadoAnalise="";
	private String assuntoEmailEntrega = "";
	private String assuntoEmailSenhaWebMedico = "";
	private String assuntoEmailAgendamento = "";

    private boolean enviarEmailAniversario = false;
	private boolean enviarEmailResultados = false;
	private boolean enviarEmailAgruparMultiguia = false;
	private boolean enviarEmailSenhaWeb = false;
	private boolean enviarEmailRecoleta = false;
	private boolean enviarEmailRequisicao = false;
	private boolean enviarEmailProposta = false;
	private boolean enviarEmailCotacao = false;
	private boolean enviarEmailNotaFiscal = false;
	private boolean enviarEmailResultadoPdf = false;
    private boolean enviarEmailResultadoParaContatos = false;
	private boolean enviarEmailResultadoCertificadoAnalise = false;
	private boolean enviarEmailEntrega = false;
	private boolean enviarEmailSenhaWebMedico = false;
	private boolean enviarEmailAgendamento = false;


	/**
	 * Stays null until the email dialog is confirmed, and is passed to the dialog as it is.
	 */
	private String xmlConfiguracaoEnvioEmail = null;
	private String horaGeracaoEmailAniversario = null;
	boolean possuiuRegistroBairro = false;

	/**
	 * The second argument is true only when the selected branch type code is "A", compared without
	 * case.
	 */
	private void configurarEmail() {
		ConfiguradorDadosEmail dadosEmail = ConfiguradorDadosEmail.getInstancia((Window) getTopLevelAncestor(),
				((TipoFilial) comboTipoFilial.getSelectedItem()).codigo.equalsIgnoreCase("A"));

		dadosEmail.setDados(enviarEmailAniversario, fraseEmailAniversario, enviarEmailResultados,
				enviarEmailAgruparMultiguia, fraseEmailResultados, enviarEmailSenhaWeb, fraseEmailSenhaWeb,
				enviarEmailRecoleta, fraseEmailRecoleta, enviarEmailRequisicao, fraseEmailRequisicao,
				enviarEmailProposta, fraseEmailProposta, enviarEmailCotacao, fraseEmailCotacao, enviarEmailNotaFiscal,
				enviarEmailResultadoPdf, enviarEmailResultadoCertificadoAnalise, enviarEmailResultadoParaContatos,
				fraseEmailNotaFiscal, fraseResultadoPdf, fraseResultadoCertificadoAnalise, xmlConfiguracaoEnvioEmail,
				horaGeracaoEmailAniversario, assuntoEmailAniversario, assuntoEmailResultados, assuntoEmailSenhaWeb,
				assuntoEmailRecoleta, assuntoEmailRequisicao, assuntoEmailProposta, assuntoEmailCotacaoFornecedor,
				assuntoEmailNotaFiscal, assuntoEmailResultadoPdf, assuntoEmailResultadoCertificadoAnalise,
				enviarEmailEntrega, assuntoEmailEntrega, fraseEmailEntrega, enviarEmailSenhaWebMedico,
				assuntoEmailSenhaWebMedico, fraseEmailSenhaWebMedico, enviarEmailAgendamento, assuntoEmailAgendamento,
				fraseEmailAgendamento);

		dadosEmail.setVisible(true);

		// Nothing is copied back unless the dialog was confirmed, so cancelling keeps every email
		// setting as it was.
		if (dadosEmail.getOk()) {
			enviarEmailAniversario = dadosEmail.getEnviarEmailAniversario();
			enviarEmailRecoleta = dadosEmail.getEnviarEmailRecoleta();
			enviarEmailResultados = dadosEmail.getEnviarEmailResultado();
			enviarEmailAgruparMultiguia = dadosEmail.isEmailAgruparMultiguia();
			enviarEmailSenhaWeb = dadosEmail.getEnviarEmailSenhaWeb();
			enviarEmailRequisicao = dadosEmail.getEnviarEmailRequisicao();
			enviarEmailProposta = dadosEmail.getEnviarEmailProposta();
			enviarEmailCotacao = dadosEmail.getEnviarEmailCotacao();
			enviarEmailNotaFiscal = dadosEmail.getEnviarEmailNotaFiscal();
			enviarEmailResultadoPdf = dadosEmail.getEnviarEmailResultadoPdf();
			enviarEmailResultadoCertificadoAnalise = dadosEmail.getEnviarEmailResultadoCertificadoAnalise();
			enviarEmailResultadoParaContatos = dadosEmail.getEnviaResultadosParaContatos();
			enviarEmailSenhaWebMedico = dadosEmail.getEnviarEmailSenhaWebMedico();
			enviarEmailAgendamento = dadosEmail.isEnviarEmailAgendamento();

			fraseEmailAniversario = dadosEmail.getEmailAniversario();
			fraseEmailRecoleta = dadosEmail.getEmailRecoleta();
			fraseEmailResultados = dadosEmail.getEmailResultado();
			fraseEmailSenhaWeb = dadosEmail.getEmailSenhaWeb();
			fraseEmailRequisicao = dadosEmail.getEmailRequisicao();
			fraseEmailProposta = dadosEmail.getEmailProposta();
			fraseEmailCotacao = dadosEmail.getEmailColtacao();
			fraseEmailNotaFiscal = dadosEmail.getEmailNotaFiscal();
			fraseResultadoPdf = dadosEmail.getEmailResultadoPdf();
			fraseResultadoCertificadoAnalise = dadosEmail.getEmailResultadoCertificadoAnalise();
			fraseEmailSenhaWebMedico = dadosEmail.getEmailSenhaWebMedico();
			fraseEmailAgendamento = dadosEmail.getEmailAgendamento();

            assuntoEmailAniversario = dadosEmail.getAssuntoEmailAniversario();
			assuntoEmailRecoleta = dadosEmail.getAssuntoEmailRecoleta();
			assuntoEmailResultados = dadosEmail.getAssuntoEmailResultado();
			assuntoEmailSenhaWeb = dadosEmail.getAssuntoEmailSenhaWeb();
			assuntoEmailRequisicao = dadosEmail.getAssuntoEmailRequisicao();
			assuntoEmailProposta = dadosEmail.getAssuntoEmailProposta();
			assuntoEmailCotacaoFornecedor = dadosEmail.getAssuntoEmailCotacaoFornecedor();
			assuntoEmailNotaFiscal = dadosEmail.getAssuntoEmailNotaFiscal();
			assuntoEmailResultadoPdf = dadosEmail.getAssuntoResultadoPdf();
			assuntoEmailResultadoCertificadoAnalise = dadosEmail.getAssuntoResultadoCertificadoAnalise();
			assuntoEmailSenhaWebMedico = dadosEmail.getAssuntoEmailSenhaWebMedico();
			assuntoEmailAgendamento = dadosEmail.getAssuntoAgendamento();

			xmlConfiguracaoEnvioEmail = dadosEmail.getXMLConfiguracaoEnvioEmail();

			horaGeracaoEmailAniversario = dadosEmail.getHoraGeracaoEmailAniversario();
			enviarEmailEntrega = dadosEmail.getEnviarEmailDataEntrega();
			assuntoEmailEntrega = dadosEmail.getAssuntoDataEntrega();
			fraseEmailEntrega = dadosEmail.getEmailDataEntrega();

		}
	}

	/**
	 * The branch depends on whether a web base code is already set. With no base, a branch in the
	 * grouped web base gets the access dialog. Any other branch goes through the wizard, which
	 * only runs after validaBaseWeb passes. With a base set, the full web settings dialog opens.
	 */
	private void configurarWeb() {
		Statement st = Conexao.getStatement();

		if (Funcoes.textoVazio(base)) {
			if (filialPertenceBasewebAgrupada(txtCodigo.getText())) {
				AvisoFiliaisWeb aviso = AvisoFiliaisWeb.novaInstancia(getTopLevelAncestor(), txtCodigo.getText());
				aviso.setListaAcessos(listaAcessosWeb);
				aviso.setListaAcessosTemporario(listaAcessosWebTemporario);
				aviso.setUsarAcessosFilialPrincipal(usarAcessosWebFilialPrincipal);

				if(aviso != null){
					aviso.setVisible(true);
					// Only the access list and the main-branch flag are read back here. The
					// temporary list is handed in but not read back.
					listaAcessosWeb = aviso.getListaAcessos();
					usarAcessosWebFilialPrincipal = aviso.isUsarAcessosFilialPrincipal();	
				}

			} else {
				if (!validaBaseWeb())
					return;
				WizBaseWeb wizard = new WizBaseWeb((Frame) getTopLevelAncestor());
				wizard.setLaboratorio(txtDescricao.getText());
				wizard.setResponsavel(txtResponsavel.getText());
				wizard.setEndereco(txtEndereco.getText());
				wizard.setComplemento(txtComplemento.getText());
				wizard.setBairro(txtDescBairro.getText());
				wizard.setCidade(txtDescCidade.getText());
				wizard.setUf(DBUtil.getUFCidade(st, txtCidade.getText()));
				wizard.setCep(txtCEP.getText());
				wizard.setFone(txtFone.getText());
				wizard.setFax(txtFax.getText());
				wizard.setCnpj(txtCnpj.getText());
				wizard.setRazaoSocial(txtRazaoSocial.getText());
				wizard.setVisible(true);
				// Fields change only when the wizard is confirmed. A cancelled wizard leaves base
				// empty, so the next call starts the wizard again.
				if (wizard.ok()) {
					base = wizard.getCodigo();
					fraseIncompleto = wizard.getIncompleto();
					fraseDevedor = wizard.getDevedor();
					fraseResponsavel = wizard.getResponsavel();
					fraseProibido = wizard.getProibido();
					email = wizard.getEmail();
					site = wizard.getSite();
					mostrarDevedora = wizard.getMostraDevedora();
				}
			}

		} else {
			ConfiguradorDadosWeb dadosWeb = new ConfiguradorDadosWeb((Frame) getTopLevelAncestor(), txtCodigo.getText());
			setValorDadosWeb(dadosWeb);
			dadosWeb.setUsarAcessosFilialPrincipal(usarAcessosWebFilialPrincipal);
			dadosWeb.setListaAcessos(listaAcessosWeb);
			dadosWeb.setListaAcessosTemporario(listaAcessosWebTemporario);

			dadosWeb.setVisible(true);
			// All web fields, both access lists and the main-branch flag are replaced only on
			// confirmation. Cancelling keeps the previous values.
			if (dadosWeb.ok()) {
				getValorDadosWeb(dadosWeb);
				usarAcessosWebFilialPrincipal = dadosWeb.isUsarAcessosFilialPrincipal();
				listaAcessosWeb = dadosWeb.getListaAcessos();
				listaAcessosWebTemporario = dadosWeb.getListaAcessosTemporario();
			}
		}
	}
	
	/**
	 * Returns true when a row for this code exists in filiaisweb. A blank or non-numeric code
	 * fails in parseInt. That error is caught, a message is shown and the result is false.
	 */
	private boolean filialPertenceBasewebAgrupada(String filial){
		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean retorno = false;
		String sql;
		try {
			sql = "select fil_kodigo from filiaisweb where fil_kodigo = ?";
			ps = st.getConnection().prepareStatement(sql);
			ps.setInt(1, Integer.parseInt(filial.trim()));
			rs = ps.executeQuery();
			retorno = rs.next();
		}catch(Exception e){
			ErrorLogger.mostraMensagem(this, "Não foi possível verificar se a filial pertence a base web agrupada.\n" + e.getMessage(), e.getStackTrace());
		}finally{
			Conexao.fecharResultSet(rs);
			if (ps != null)
				Conexao.fecharStatement(ps);
			// The statement from Conexao is closed as well, so callers must not reuse one they
			// pass around. The prepared statement comes from its connection and is closed first.
			Conexao.fecharStatement(st);
		}
		return retorno;
	}

	/**
	 * Copies the accepted dialog state back into this form. It mirrors setValorDadosWeb field for
	 * field, so a setting added to one method must be added to the other or it is lost on the next
	 * round trip.
	 */
	private void getValorDadosWeb(ConfiguradorDadosWeb dadosWeb) {

		base = dadosWeb.getBase();
		fraseDevedor = dadosWeb.getFraseDevedor();
		fraseIncompleto = dadosWeb.getFraseIncompleto();
		fraseProibido = dadosWeb.getFraseProibido();
		fraseResponsavel = dadosWeb.getFraseResponsavel();
		email = dadosWeb.getEmail();
		mostrarNaoAssinado = dadosWeb.getMostrarNaoAssinado();
		mostrarDevedora = dadosWeb.getMostrarDevedora();
		usarCPF = dadosWeb.getUsarCPF();
		botaoImprimir = dadosWeb.getBotaoImprimir();
		mostrarAssinatura = dadosWeb.getMostrarAssinatura();
		imagemAssinatura = dadosWeb.getAssinatura();
		mensagemPopup = dadosWeb.getMensagemPopup();
		resultadoEmJanela = dadosWeb.getResultadoEmJanela();
		cabecalhoConfigurado = dadosWeb.getCabecalhoConfigurado();

		enviarResultadoTexto = dadosWeb.getEnviarResultadoTexto();
		enviarResultadoStandAlone = dadosWeb.getResultadoStandAlone();
		enviarResultadoPdf = dadosWeb.getEnviarResultadoPdf();

		assinaturaExameWeb = dadosWeb.getAssinaturaExame();
		filiaisWeb = dadosWeb.getFiliais();
		site = dadosWeb.getSite();

		excecaoWebPaciente = dadosWeb.getExcecaoPaciente();
		excecaoWebMedico = dadosWeb.getExcecaoMedico();
		excecaoWebConvenio = dadosWeb.getExcecaoConvenio();
		excecaoWebEntidade = dadosWeb.getExcecaoEntidade();
		excecaoWebDestino = dadosWeb.getExcecaoDestino();

		// Throws NumberFormatException if the dialog returns a blank or non-numeric page count.
		// Nothing here catches it, so it leaves configurarWeb after the earlier fields have
		// already been overwritten.
		qtdePaginaRequisicao = Integer.parseInt(dadosWeb.getQtdePagina());

		enviarImagemConvenio = dadosWeb.isImagemConvenio();
		enviarImagemDestino=dadosWeb.isImagemDestino();
		enviarEmailConvenio=dadosWeb.isEmailConvenio();
		enviarEmailDestino=dadosWeb.isEmailDestino();
		enviarEmailEntidade=dadosWeb.isEmailEntidade();
		enviarEmailMedico=dadosWeb.isEmailMedico();
		enviarEmailPaciente=dadosWeb.isEmailPaciente();

	}

	/**
	 * Loads the current form state into the dialog before it is shown. Pairs with
	 * getValorDadosWeb.
	 */
	private void setValorDadosWeb(ConfiguradorDadosWeb dadosWeb) {

		dadosWeb.setBase(base);
		dadosWeb.setFraseDevedor(fraseDevedor);
		dadosWeb.setFraseIncompleto(fraseIncompleto);
		dadosWeb.setFraseProibido(fraseProibido);
		dadosWeb.setFraseResponsavel(fraseResponsavel);
		dadosWeb.setEmail(email);
		dadosWeb.setMostrarNaoAssinado(mostrarNaoAssinado);
		dadosWeb.setMostrarDevedora(mostrarDevedora);
		dadosWeb.setExcecoes(excecaoWebPaciente, excecaoWebMedico, excecaoWebConvenio, excecaoWebEntidade,
				excecaoWebDestino);

		dadosWeb.setUsarCPF(usarCPF);
		dadosWeb.setBotaoImprimir(botaoImprimir);
		dadosWeb.setSite(site);
		dadosWeb.setMostrarAssinatura(mostrarAssinatura);
		dadosWeb.setAssinatura(imagemAssinatura);
		dadosWeb.setMensagemPopup(mensagemPopup);
		dadosWeb.setResultadoEmJanela(resultadoEmJanela);
		dadosWeb.setCabecalhConfiguracao(cabecalhoConfigurado);
		dadosWeb.setEnviarResultadoTexto(enviarResultadoTexto);
		dadosWeb.setResultadoStandAlone(enviarResultadoStandAlone);
		dadosWeb.setEnviarResultadoPdf(enviarResultadoPdf);
		dadosWeb.setAssinaturaExame(assinaturaExameWeb);
		dadosWeb.setFiliais(filiaisWeb);
		// Filial configuration is allowed when this branch's integration checkbox is ticked or the
		// global integration type is "M".
		dadosWeb.setPermitirConfigurarFiliais(
				checkIntegrarFilial.isSelected() || ParametrosGerais.getTipoIntegracao().equals("M"));

		dadosWeb.setQtdePagina(qtdePaginaRequisicao);

		dadosWeb.setImagemConvenio(enviarImagemConvenio);
		dadosWeb.setImagemDestino(enviarImagemDestino);
		dadosWeb.setEmailConvenio(enviarEmailConvenio);
		dadosWeb.setEmailDestino(enviarEmailDestino);
		dadosWeb.setEmailEntidade(enviarEmailEntidade);
		dadosWeb.setEmailMedico(enviarEmailMedico);
		dadosWeb.setEmailPaciente(enviarEmailPaciente);
	}

	/**
	 * Returns false when the search is cancelled, and nothing else changes. Otherwise the selected
	 * code is loaded.
	 */
	private boolean pesquisar(){
		Hashtable resultado = Pesquisas.filial(getTopLevelAncestor(), false);
		boolean retorno = resultado != null;
		if (retorno) {
			txtCodigo.setText(resultado.get("fil_codigo").toString());
			try {
				StringBuilder sqlPossuiCidadeBairro = new StringBuilder();
				sqlPossuiCidadeBairro.append(
						"select bai_codigo, cid_codigo from filiais_postocoleta where fil_codigo = " + resultado.get("fil_codigo"));
				ResultSet resultSetCidadeBairro = Conexao.getStatement().executeQuery(
						sqlPossuiCidadeBairro.toString());

				// The city and district flags are updated only when a collection point row exists.
				// With no row they keep whatever value they already had.
				if (resultSetCidadeBairro.next()) {
					possuiuRegistroBairro = !Funcoes.textoVazio(resultSetCidadeBairro.getString("bai_codigo"));
					possuiuRegistroCidade = !Funcoes.textoVazio(resultSetCidadeBairro.getString("cid_codigo"));
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível verificar cidade e bairro.", e.getStackTrace());
			}
		}
		txtCodigo.requestFocus();
		return retorno;
	}

	@Override
	public void cancelar() {
		// Fields are cleared and the status reset only when the confirmation returns 0. Any other
		// answer keeps the edits.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", 4) == 0) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	/**
	 * Fields are cleared before the search. If the search is cancelled, the form stays empty and
	 * the status does not change.
	 */
	@Override
	public void editar() {
		limparCampos();
		if (pesquisar()) {
			setStatus(3);
			controlaCampos();
			txtCodigo.grabFocus();
		}
	}
}

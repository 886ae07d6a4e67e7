package evtevex.laboratorio.cadastro;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil;
import evtevex.model.vo.cadastro.FilialAcessoROLVO;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.SteppedComboBox;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.apache.commons.codec.binary.Base64;

public class Filial extends FrmCadPadrao implements ActionListener {
    private JComboBox comboTipoFilial = new JComboBox(new TipoFilial[]{
            new TipoFilial("C", Tipos.tipoFilial("C")),
            new TipoFilial("V", Tipos.tipoFilial("V")),
            new TipoFilial("A", Tipos.tipoFilial("A"))});
    private TTextField txtCodigo = new TTextField(5, 1),
            txtDescricao = new TTextField(80), txtRazaoSocial = new TTextField(100),
            txtCidade = new TTextField(5, 1),
            txtDescCidade = new TTextField(80), txtDescBairro = new TTextField(80),
            txtEndereco = new TTextField(80), txtCnpj = new TTextField(18, 7), txtComplemento = new TTextField(50),
            txtCodBairro = new TTextField(5), txtCEP = new TTextField(9, 9);
    private TTextFieldTelefone txtFax = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextFieldTelefone txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextField txtResponsavel = new TTextField(80);
    private TTextField textCNES = new TTextField(7);
    private TTextField textCodigoCNAE = new TTextField(9, 3);
    private TTextField textInscricaoMunicipal = new TTextField(15, 3);
    private TTextField txtCodLabExternoPadrao = new TTextField(5, 1);
    private JCheckBox checkExportarExames = ComponenteFactory.novoJCheckBox("Exportar exames para filiais", 'f', this),
            checkIntegrarFilial = ComponenteFactory.novoJCheckBox("Integrar dados entre filiais", 'd', this),
            checkOptanteSimplesNacional = ComponenteFactory.novoJCheckBox("Optante do simples nacional", 'p', null),
            checkIncentivadorCultural = ComponenteFactory.novoJCheckBox("Incentivador cultural", 'u', null),
            checkIncentivoFiscal = ComponenteFactory.novoJCheckBox("Incentivo fiscal", 'v', null),
            checkEnviarSms = ComponenteFactory.novoJCheckBox("Enviar SMS", 'E', this),
            checkEnviarEmail = ComponenteFactory.novoJCheckBox("Enviar E-mail", 'n', this),
            checkAplicativo = ComponenteFactory.novoJCheckBox("Enviar mensagens para aplicativo", 'n', this),
            checkWhatsApp = ComponenteFactory.novoJCheckBox("Enviar Whatsapp", 'n', this);
    private JCheckBox checkNaoComporNfsePf = ComponenteFactory.novoJCheckBox("Não compor NFS-e Pessoa Física", this);
    private JCheckBox checkNaoComporNfsePj = ComponenteFactory.novoJCheckBox("Não compor NFS-e Pessoa Jurídica", this);
    private JComboBox comboRegimeEspecialTributacao = new JComboBox(TecnospeedUtil.RegimeEspecialTributacao.values());
    private SteppedComboBox comboPadraoLayout = new SteppedComboBox(TecnospeedUtil.Padrao.values());
    String base, fraseIncompleto, fraseDevedor, fraseResponsavel, fraseProibido, email, site, imagemAssinatura, filiaisWeb;
    boolean mostrarDevedora, mostrarNaoAssinado, usarCPF, botaoImprimir, mostrarAssinatura;
    private boolean excecaoWebPaciente = false, excecaoWebConvenio = false, excecaoWebMedico = false, excecaoWebDestino = false, excecaoWebEntidade = false;
    boolean mensagemPopup, resultadoEmJanela, cabecalhoConfigurado;
    boolean enviarResultadoTexto = false, enviarResultadoStandAlone = false, enviarResultadoPdf = false, assinaturaExameWeb = false;
    private boolean usarAcessosWebFilialPrincipal = false;
    private ArrayList<FilialAcessoROLVO> listaAcessosWeb = new ArrayList<>();
    private int qtdePaginaRequisicao;
    private boolean enviarImagemConvenio = false, enviarImagemDestino = false, enviarEmailConvenio = false, enviarEmailDestino = false;
    private boolean enviarEmailEntidade = false, enviarEmailMedico = false, enviarEmailPaciente = false;
    private String fraseSMSAniversario = "", fraseSMSExamesProntos = "", fraseSMSParaSenhaWeb = "", fraseSMSRecoleta = "";

    @Override
    public void salvar() {
        if (comboPadraoLayout.getSelectedItem().equals(TecnospeedUtil.Padrao.ENOTAS) && Funcoes.textoVazio(xmlNfse)) {
            Funcoes.mensagem(this, "Configuração para emissão de notas incompleta", 2);
            configurarNfse();
        } else {
            if (this.validaCampos()) {
                Statement statement = Conexao.getStatement();
                if (statement != null) {
                    StringBuilder buf = new StringBuilder();
                    try {
                        String codigo;
                        if (this.getStatus() == 2) {
                            codigo = DBUtil.getMaiorCodigo(statement, "filiais_postocoleta", "fil_codigo", "");
                        } else {
                            codigo = this.txtCodigo.getText();
                        }
                        Integer.parseInt(codigo);

                        try {
                            StringBuilder sqlPossuiCidade = new StringBuilder();
                            StringBuilder sqlPossuiBairro = new StringBuilder();

                            sqlPossuiBairro.append("select count(1) as qtd from bairro where bai_codigo = " + this.txtCodBairro.getTextDBEscape() + " and fil_codigo = " + codigo);
                            sqlPossuiCidade.append("select count(1) as qtd from cidades where cid_codigo = " + (Funcoes.textoVazio(this.txtCidade.getText()) ? 0 : Integer.parseInt(this.txtCidade.getText())) + " and fil_codigo = " + codigo);
                            ResultSet resultSetCidade = null;
                            try {
                                resultSetCidade = Conexao.getStatement().executeQuery(sqlPossuiCidade.toString());
                                possuiuRegistroCidade = resultSetCidade.next() && resultSetCidade.getInt("qtd") > 0;
                            } finally {
                                if (resultSetCidade != null) resultSetCidade.close();
                            }
                            ResultSet resultSetBairro = null;
                            try {
                                resultSetBairro = Conexao.getStatement().executeQuery(sqlPossuiBairro.toString());
                                possuiuRegistroBairro = resultSetBairro.next() && resultSetBairro.getInt("qtd") > 0;
                            } finally {
                                if (resultSetBairro != null) resultSetBairro.close();
                            }
                        } catch (Exception e) {
                            ErrorLogger.mostraMensagem(this, "Não foi possível verificar cidade e bairro.", e.getStackTrace());
                        }
                        try {
                            StringBuilder sqlPossuiLabExterno = new StringBuilder();
                            sqlPossuiLabExterno.append("select count(1) as qtd from labexterno where labexterno where lae_codigo = " + this.txtCodLabExternoPadrao.getTextDBEscape() + "and fil_codigo =" + codigo);
                        } catch (Exception e) {
                            ErrorLogger.mostraMensagem(this, "Não foi possível verificar laboratório externo", e.getStackTrace());
                        }
                        boolean isIntegrar = false;
                        if (!Funcoes.textoVazio(txtCodigo.getText())) {
                            isIntegrar = filialService.buscaFilial(txtCodigo.getText()).isIntegrar();
                        }
                        SalvaDados salvar = new SalvaDados("filiais_postocoleta");
                        salvar.setAdicionarAspasSimplesString(false);
                        salvar.setOperacao(getStatus() == 2 ? 0 : 2);
                        salvar.adicionaCampo("fil_codigo", 2, false, true, codigo);
                        salvar.adicionaCampo("fil_descricao", 0, false, false, this.txtDescricao.getTextDBEscape());
                        if (possuiuRegistroCidade || Funcoes.textoVazio(this.txtCidade)) {
                            salvar.adicionaCampo("cid_codigo", 2, true, false, this.txtCidade.getText());
                        }
                        salvar.adicionaCampo("fil_razaosocial", 0, false, false, this.txtRazaoSocial.getTextDBEscape());
                        salvar.adicionaCampo("fil_cnpj", 0, true, false, this.txtCnpj.getTextDBEscape());
                        salvar.adicionaCampo("fil_endereco", 0, true, false, this.txtEndereco.getTextDBEscape());
                        salvar.adicionaCampo("fil_complemento", 0, true, false, this.txtComplemento.getTextDBEscape());
                        salvar.adicionaCampo("fil_baseweb", 0, true, false, StringUtil.textoDBEscape(this.base));
                        salvar.adicionaCampo("fil_site", 0, true, false, StringUtil.textoDBEscape(this.site));
                        salvar.adicionaCampo("fil_email", 0, true, false, StringUtil.textoDBEscape(this.email));
                        salvar.adicionaCampo("fil_incompletoweb", 0, true, false, StringUtil.textoDBEscape(this.fraseIncompleto));
                        salvar.adicionaCampo("fil_responsavelweb", 0, true, false, StringUtil.textoDBEscape(this.fraseResponsavel));
                        salvar.adicionaCampo("fil_proibidoweb", 0, true, false, StringUtil.textoDBEscape(this.fraseProibido));
                        salvar.adicionaCampo("fil_devedorweb", 0, true, false, StringUtil.textoDBEscape(this.fraseDevedor));
                        salvar.adicionaCampo("fil_acessowebprincipal", 4, true, false, this.usarAcessosWebFilialPrincipal);
                        if (possuiuRegistroBairro || Funcoes.textoVazio(this.txtCodBairro)) {
                            salvar.adicionaCampo("bai_codigo", 0, true, false, Funcoes.textoVazio(this.txtCodBairro.getText()) ? null : this.txtCodBairro.getTextDBEscape());
                        }
                        salvar.adicionaCampo("fil_cep", 0, true, false, this.txtCEP.getTextDBEscape());
                        salvar.adicionaCampo("fil_fone", 0, true, false, this.txtFone.getTextDBEscape());
                        salvar.adicionaCampo("fil_fax", 0, true, false, this.txtFax.getTextDBEscape());
                        salvar.adicionaCampo("fil_responsavel", 0, true, false, this.txtResponsavel.getTextDBEscape());
                        salvar.adicionaCampo("fil_webdevedora", 4, true, false, this.mostrarDevedora);
                        salvar.adicionaCampo("fil_webvernaoassinado", 4, true, false, this.mostrarNaoAssinado);
                        salvar.adicionaCampo("fil_webcpfpaciente", 4, true, false, this.usarCPF);
                        salvar.adicionaCampo("fil_webbotaoimprimir", 4, true, false, this.botaoImprimir);
                        salvar.adicionaCampo("fil_webmostrarassinatura", 4, true, false, this.mostrarAssinatura);
                        salvar.adicionaCampo("fil_webmsgpopup", 4, true, false, this.mensagemPopup);
                        salvar.adicionaCampo("fil_webrstjanela", 4, true, false, this.resultadoEmJanela);
                        salvar.adicionaCampo("fil_webenviarcabecalho", 4, true, false, this.cabecalhoConfigurado);
                        salvar.adicionaCampo("fil_webresultadotexto", 4, true, false, this.enviarResultadoTexto);
                        salvar.adicionaCampo("fil_webstandalone", 4, true, false, this.enviarResultadoStandAlone);
                        salvar.adicionaCampo("fil_webassinaturaexame", 4, true, false, this.assinaturaExameWeb);
                        salvar.adicionaCampo("fil_webpdf", 4, true, false, this.enviarResultadoPdf);
                        salvar.adicionaCampo("fil_webimagemassinatura", 0, true, false, StringUtil.textoDBEscape(this.imagemAssinatura));
                        salvar.adicionaCampo("fil_exportarexames", 4, true, false, this.checkExportarExames.isSelected());
                        salvar.adicionaCampo("fil_enviarsms", 4, true, false, this.checkEnviarSms.isSelected());
                        salvar.adicionaCampo("fil_enviaremail", 4, true, false, this.checkEnviarEmail.isSelected());
                        salvar.adicionaCampo("fil_ocultarmedicamento", 4, true, false, this.checkOcultarMedicamentos.isSelected());
                        salvar.adicionaCampo("fil_integrar", 4, true, false, this.checkIntegrarFilial.isSelected());
                        salvar.adicionaCampo("fil_apoio", 4, true, false, this.checkExportarApoio.isSelected());
                        salvar.adicionaCampo("fil_cnes", 0, true, false, this.textCNES.getTextDBEscape());
                        salvar.adicionaCampo("fil_perguntas", 0, true, false, StringUtil.textoDBEscape(this.perguntas));
                        salvar.adicionaCampo("fil_tipobase", 0, true, false, StringUtil.textoDBEscape(((TipoFilial) this.comboTipoFilial.getSelectedItem()).codigo));
                        salvar.adicionaCampo("fil_devedorwebpaciente", 4, true, false, this.excecaoWebPaciente);
                        salvar.adicionaCampo("fil_devedorwebmedico", 4, true, false, this.excecaoWebMedico);
                        salvar.adicionaCampo("fil_devedorwebconvenio", 4, true, false, this.excecaoWebConvenio);
                        salvar.adicionaCampo("fil_devedorwebentidade", 4, true, false, this.excecaoWebEntidade);
                        salvar.adicionaCampo("fil_devedorwebdestino", 4, true, false, this.excecaoWebDestino);
                        salvar.adicionaCampo("lae_codigo", 0, true, false, Funcoes.textoVazio(this.txtCodLabExternoPadrao.getText()) ? null : this.txtCodLabExternoPadrao.getTextDBEscape());
                        salvar.adicionaCampo("fil_enviarpushapp", 4, true, false, this.checkAplicativo.isSelected());
                        salvar.adicionaCampo("fil_agrupamultiguiapushapp", 4, true, false, this.enviarPushAgruparMultiguia);
                        salvar.adicionaCampo("fil_pushaniversario", 4, true, false, this.enviarPushAniversario);
                        salvar.adicionaCampo("fil_pushresultados", 4, true, false, this.enviarPushExamesProntos);
                        salvar.adicionaCampo("fil_pushrecoleta", 4, true, false, this.enviarPushRecoleta);
                        salvar.adicionaCampo("fil_pushrequisicao", 4, true, false, this.enviarPushRequisicao);
                        salvar.adicionaCampo("fil_pushagendamento", 4, true, false, this.enviarPushAgendamento);
                        salvar.adicionaCampo("fil_pushdiasagendamento", 4, true, false, this.enviarPushDiasAgendamento);
                        salvar.adicionaCampo("fil_frasepushaniversario", 0, true, false, StringUtil.textoDBEscape(this.frasePushAniversario));
                        salvar.adicionaCampo("fil_frasepushresultados", 0, true, false, StringUtil.textoDBEscape(this.frasePushExamesProntos));
                        salvar.adicionaCampo("fil_frasepushrecoleta", 0, true, false, StringUtil.textoDBEscape(this.frasePushRecoleta));
                        salvar.adicionaCampo("fil_frasepushrequisicao", 0, true, false, StringUtil.textoDBEscape(this.frasePushRequisicao));
                        salvar.adicionaCampo("fil_frasepushagendamento", 0, true, false, StringUtil.textoDBEscape(this.frasePushAgendamento));
                        salvar.adicionaCampo("fil_titulopushaniversario", 0, true, false, StringUtil.textoDBEscape(this.tituloPushAniversario));
                        salvar.adicionaCampo("fil_titulopushresultados", 0, true, false, StringUtil.textoDBEscape(this.tituloPushExamesProntos));
                        salvar.adicionaCampo("fil_titulopushrecoleta", 0, true, false, StringUtil.textoDBEscape(this.tituloPushRecoleta));
                        salvar.adicionaCampo("fil_titulopushrequisicao", 0, true, false, StringUtil.textoDBEscape(this.tituloPushRequisicao));
                        salvar.adicionaCampo("fil_titulopushagendamento", 0, true, false, StringUtil.textoDBEscape(this.tituloPushAgendamento));
                        salvar.adicionaCampo("fil_pushhorainicial", 3, true, false, this.horaInicialPush != null ? Funcoes.formataData("HH:mm", this.horaInicialPush) : null);
                        salvar.adicionaCampo("fil_pushhorafinal", 3, true, false, this.horaFinalPush != null ? Funcoes.formataData("HH:mm", this.horaFinalPush) : null);
                        salvar.adicionaCampo("fil_pushhoraaniversario", 3, true, false, this.horaPushEnvioAniversario != null ? Funcoes.formataData("HH:mm", this.horaPushEnvioAniversario) : null);
                        salvar.adicionaCampo("fil_pushhorariodiasagendamento", 3, true, false, this.horaPushEnvioDiasAgendamento != null ? Funcoes.formataData("HH:mm", this.horaPushEnvioDiasAgendamento) : null);
                        salvar.adicionaCampo("fil_enviarwhatsapp", 4, true, false, this.checkWhatsApp.isSelected());
                        salvar.adicionaCampo("fil_agruparmultiguiawhatsapp", 4, true, false, this.enviarWhatsAppAgruparMultiguia);
                        salvar.adicionaCampo("fil_whatsappaniversario", 4, true, false, this.enviarWhatsAppAniversario);
                        salvar.adicionaCampo("fil_whatsappresultados", 4, true, false, this.enviarWhatsAppExamesProntos);
                        salvar.adicionaCampo("fil_whatsappsenhaweb", 4, true, false, this.enviarWhatsAppSenhaWeb);
                        salvar.adicionaCampo("fil_whatsapprecoleta", 4, true, false, this.enviarWhatsAppRecoleta);
                        salvar.adicionaCampo("fil_whatsappresumofinanceiro", 4, true, false, this.enviarWhatsAppResumoFinanceiro);
                        salvar.adicionaCampo("fil_whatsapprequisicao", 4, true, false, this.enviarWhatsAppRequisicao);
                        salvar.adicionaCampo("fil_whatsappagendamento", 4, true, false, this.enviarWhatsAppAgendamento);
                        salvar.adicionaCampo("fil_whatsappdiasagendamento", 4, true, false, this.enviarWhatsAppAvisoAgendamento);
                        salvar.adicionaCampo("fil_frasewhatsappaniversario", 0, true, false, StringUtil.textoDBEscape(this.fraseWhatsAppAniversario));
                        salvar.adicionaCampo("fil_frasewhatsappresultados", 0, true, false, StringUtil.textoDBEscape(this.fraseWhatsAppExamesProntos));
                        salvar.adicionaCampo("fil_frasewhatsappsenhaweb", 0, true, false, StringUtil.textoDBEscape(this.fraseWhatsAppParaSenhaWeb));
                        salvar.adicionaCampo("fil_frasewhatsapprecoleta", 0, true, false, StringUtil.textoDBEscape(this.fraseWhatsAppRecoleta));
                        salvar.adicionaCampo("fil_frasewhatsapprequisicao", 0, true, false, StringUtil.textoDBEscape(this.fraseWhatsAppRequisicao));
                        salvar.adicionaCampo("fil_frasewhatsappagendamento", 0, true, false, StringUtil.textoDBEscape(this.fraseWhatsAppAgendamento));
                        salvar.adicionaCampo("fil_whatsappfoneresumo", 0, true, false, StringUtil.textoDBEscape(this.fonesWhatsAppResumoFinanceiro));
                        salvar.adicionaCampo("fil_whatsapphorainicial", 3, true, false, this.horaInicialWhatsApp != null ? Funcoes.formataData("HH:mm", this.horaInicialWhatsApp) : null);
                        salvar.adicionaCampo("fil_whatsapphorafinal", 3, true, false, this.horaFinalWhatsApp != null ? Funcoes.formataData("HH:mm", this.horaFinalWhatsApp) : null);
                        salvar.adicionaCampo("fil_whatsapphoraresumo", 3, true, false, this.horaWhatsAppResumoFinanceiro != null ? Funcoes.formataData("HH:mm", this.horaWhatsAppResumoFinanceiro) : null);
                        salvar.adicionaCampo("fil_whatsapphoraaniversario", 3, true, false, this.horaWhatsAppEnvioAniversario != null ? Funcoes.formataData("HH:mm", this.horaWhatsAppEnvioAniversario) : null);
                        salvar.adicionaCampo("fil_whatsapphoradiasagendamento", 3, true, false, this.horaWhatsappEnvioDiasAgendamento != null ? Funcoes.formataData("HH:mm", this.horaWhatsappEnvioDiasAgendamento) : null);

                        Object regime = comboRegimeEspecialTributacao.getSelectedItem();
                        if (regime instanceof TecnospeedUtil.RegimeEspecialTributacao) {
                            salvar.adicionaCampo("fil_regimetributacao", 0, true, false, StringUtil.textoDBEscape(((TecnospeedUtil.RegimeEspecialTributacao) comboRegimeEspecialTributacao.getSelectedItem()).getCodigo() + ""));
                        } else {
                            salvar.adicionaCampo("fil_regimetributacao", 0, true, false, null);
                        }
                        salvar.adicionaCampo("fil_simplesnacional", 4, true, false, this.checkOptanteSimplesNacional.isSelected());
                        salvar.adicionaCampo("fil_incentivocultural", 4, true, false, this.checkIncentivadorCultural.isSelected());
                        salvar.adicionaCampo("fil_incentivofiscal", 4, true, false, this.checkIncentivoFiscal.isSelected());
                        salvar.adicionaCampo("fil_cnae", 0, true, false, this.textCodigoCNAE.getTextDBEscape());
                        salvar.adicionaCampo("fil_inscricaomunicipal", 0, true, false, this.textInscricaoMunicipal.getTextDBEscape());
                        salvar.adicionaCampo("fil_padraolayoutnfse", 2, true, false, ((TecnospeedUtil.Padrao) comboPadraoLayout.getSelectedItem()).getCodigo());
                        salvar.adicionaCampo("fil_webrequisicaopagina", 2, true, false, qtdePaginaRequisicao);
                        salvar.adicionaCampo("fil_webimagemconvenio", 4, true, false, enviarImagemConvenio);
                        salvar.adicionaCampo("fil_webimagemdestino", 4, true, false, enviarImagemDestino);
                        salvar.adicionaCampo("fil_webemailconvenio", 4, true, false, enviarEmailConvenio);
                        salvar.adicionaCampo("fil_webemaildestino", 4, true, false, enviarEmailDestino);
                        salvar.adicionaCampo("fil_webemailentidade", 4, true, false, enviarEmailEntidade);
                        salvar.adicionaCampo("fil_webemailmedico", 4, true, false, enviarEmailMedico);
                        salvar.adicionaCampo("fil_webemailpaciente", 4, true, false, enviarEmailPaciente);
                        salvar.adicionaCampo("fil_smsaniversario", 4, true, false, enviarSMSAniversario);
                        salvar.adicionaCampo("fil_smsresultados", 4, true, false, enviarSMSExamesProntos);
                        salvar.adicionaCampo("fil_agruparmultiguiasms", 4, true, false, enviarSMSAgruparMultiguia);
                        salvar.adicionaCampo("fil_smssenhaweb", 4, true, false, enviarSMSSenhaWeb);
                        salvar.adicionaCampo("fil_smsrecoleta", 4, true, false, enviarSMSRecoleta);
                        salvar.adicionaCampo("fil_smsrequisicao", 4, true, false, enviarSMSRequisicao);
                        salvar.adicionaCampo("fil_smsagendamento", 4, true, false, enviarSMSAgendamento);
                        salvar.adicionaCampo("fil_smsdiasagendamento", 4, true, false, enviarSMSAvisoAgendamento);
                        salvar.adicionaCampo("fil_frasesmsaniversario", 0, true, false, StringUtil.textoDBEscape(fraseSMSAniversario));
                        salvar.adicionaCampo("fil_frasesmsresultados", 0, true, false, StringUtil.textoDBEscape(fraseSMSExamesProntos));
                        salvar.adicionaCampo("fil_frasesmssenhaweb", 0, true, false, StringUtil.textoDBEscape(fraseSMSParaSenhaWeb));
                        salvar.adicionaCampo("fil_frasesmsrecoleta", 0, true, false, StringUtil.textoDBEscape(fraseSMSRecoleta));
                        salvar.adicionaCampo("fil_frasesmsrequisicao", 0, true, false, StringUtil.textoDBEscape(fraseSMSRequisicao));
                        salvar.adicionaCampo("fil_frasesmsagendamento", 0, true, false, StringUtil.textoDBEscape(fraseSMSAgendamento));
                        salvar.adicionaCampo("fil_smsresumofinanceiro", 4, true, false, enviarSMSResumoFinanceiro);
                        salvar.adicionaCampo("fil_fonessmsresumo", 0, true, false, StringUtil.textoDBEscape(fonesSMSResumoFinanceiro));
                        salvar.adicionaCampo("fil_smshoraresumofinanceiro", 3, true, false, horaSMSResumoFinanceiro != null ? Funcoes.formataData("HH:mm", horaSMSResumoFinanceiro) : null);
                        salvar.adicionaCampo("fil_smshorariodiasagendamento", 3, true, false, horaAgendamentoSMS != null ? Funcoes.formataData("HH:mm", horaAgendamentoSMS) : null);
                        salvar.adicionaCampo("fil_smshorainicial", 3, true, false, horaInicialSMS != null ? Funcoes.formataData("HH:mm", horaInicialSMS) : null);
                        salvar.adicionaCampo("fil_smshorafinal", 3, true, false, horaFinalSMS != null ? Funcoes.formataData("HH:mm", horaFinalSMS) : null);
                        salvar.adicionaCampo("fil_smshoraaniversario", 3, true, false, horaSMSEnvioAniversario != null ? Funcoes.formataData("HH:mm", horaSMSEnvioAniversario) : null);
                        salvar.adicionaCampo("usr_codestoque", 0, true, false, usuarioEstoqueAux == null ? null : StringUtil.textoDBEscape(usuarioEstoqueAux.getCodigo()));
                        salvar.adicionaCampo("usr_codcompras", 0, true, false, usuarioComprasAux == null ? null : StringUtil.textoDBEscape(usuarioComprasAux.getCodigo()));
                        salvar.adicionaCampo("fil_emailaniversario", 4, true, false, enviarEmailAniversario);
                        salvar.adicionaCampo("fil_emailresultados", 4, true, false, enviarEmailResultados);
                        salvar.adicionaCampo("fil_agruparmultiguiaemail", 4, true, false, enviarEmailAgruparMultiguia);
                        salvar.adicionaCampo("fil_emailsenhaweb", 4, true, false, enviarEmailSenhaWeb);
                        salvar.adicionaCampo("fil_emailrecoleta", 4, true, false, enviarEmailRecoleta);
                        salvar.adicionaCampo("fil_emailrequisicao", 4, true, false, enviarEmailRequisicao);
                        salvar.adicionaCampo("fil_emailproposta", 4, true, false, enviarEmailProposta);
                        salvar.adicionaCampo("fil_emailcotacao", 4, true, false, enviarEmailCotacao);
                        salvar.adicionaCampo("fil_emailnfse", 4, true, false, enviarEmailNotaFiscal);
                        salvar.adicionaCampo("fil_emailresultadopdf", 4, true, false, enviarEmailResultadoPdf);

                        if (Tipos.isFilialAlimentos(((TipoFilial) this.comboTipoFilial.getSelectedItem()).codigo)) {
                            salvar.adicionaCampo("fil_emailcertificadoanalise", 4, true, false, enviarEmailResultadoCertificadoAnalise);
                            salvar.adicionaCampo("fil_emailparacontatos", 4, true, false, enviarEmailResultadoParaContatos);
                        }

                        salvar.adicionaCampo("fil_emailagendamento", 4, true, false, enviarEmailAgendamento);
                        salvar.adicionaCampo("fil_fraseemailaniversario", 0, true, false, StringUtil.textoDBEscape(fraseEmailAniversario));
                        salvar.adicionaCampo("fil_fraseemailresultados", 0, true, false, StringUtil.textoDBEscape(fraseEmailResultados));
                        salvar.adicionaCampo("fil_fraseemailsenhaweb", 0, true, false, StringUtil.textoDBEscape(fraseEmailSenhaWeb));
                        salvar.adicionaCampo("fil_fraseemailrecoleta", 0, true, false, StringUtil.textoDBEscape(fraseEmailRecoleta));
                        salvar.adicionaCampo("fil_fraseemailrequisicao", 0, true, false, StringUtil.textoDBEscape(fraseEmailRequisicao));
                        salvar.adicionaCampo("fil_fraseemailproposta", 0, true, false, StringUtil.textoDBEscape(fraseEmailProposta));
                        salvar.adicionaCampo("fil_fraseemailcotacao", 0, true, false, StringUtil.textoDBEscape(fraseEmailCotacao));
                        salvar.adicionaCampo("fil_fraseemailnfse", 0, true, false, StringUtil.textoDBEscape(fraseEmailNotaFiscal));
                        salvar.adicionaCampo("fil_fraseemailresultadopdf", 0, true, false, StringUtil.textoDBEscape(fraseResultadoPdf));
                        salvar.adicionaCampo("fil_assuntoemailresultadopdf", 0, true, false, StringUtil.textoDBEscape(assuntoEmailResultadoPdf));

                        if (Tipos.isFilialAlimentos(((TipoFilial) this.comboTipoFilial.getSelectedItem()).codigo)) {
                            salvar.adicionaCampo("fil_fraseemailcertificadoanalise", 0, true, false, StringUtil.textoDBEscape(fraseResultadoCertificadoAnalise));
                            salvar.adicionaCampo("fil_assuntoemailcertificadoanalise", 0, true, false, StringUtil.textoDBEscape(assuntoEmailResultadoCertificadoAnalise));
                        }

                        salvar.adicionaCampo("fil_emailassuntoaniversario", 0, true, false, StringUtil.textoDBEscape(assuntoEmailAniversario));
                        salvar.adicionaCampo("fil_emailassuntoresultados", 0, true, false, StringUtil.textoDBEscape(assuntoEmailResultados));
                        salvar.adicionaCampo("fil_emailassuntosenhaweb", 0, true, false, StringUtil.textoDBEscape(assuntoEmailSenhaWeb));
                        salvar.adicionaCampo("fil_emailassuntorecoleta", 0, true, false, StringUtil.textoDBEscape(assuntoEmailRecoleta));
                        salvar.adicionaCampo("fil_assuntoemailrequisicao", 0, true, false, StringUtil.textoDBEscape(assuntoEmailRequisicao));
                        salvar.adicionaCampo("fil_assuntoemailproposta", 0, true, false, StringUtil.textoDBEscape(assuntoEmailProposta));
                        salvar.adicionaCampo("fil_assuntoemailcotacao", 0, true, false, StringUtil.textoDBEscape(assuntoEmailCotacaoFornecedor));
                        salvar.adicionaCampo("fil_assuntoemailnfse", 0, true, false, StringUtil.textoDBEscape(assuntoEmailNotaFiscal));
                        salvar.adicionaCampo("fil_configuracaoemail", 0, true, false, StringUtil.textoDBEscape(xmlConfiguracaoEnvioEmail));
                        salvar.adicionaCampo("fil_emailhoraaniversario", 3, true, false, horaGeracaoEmailAniversario);
                        salvar.adicionaCampo("fil_confignfse", 0, true, false, StringUtil.textoDBEscape(xmlNfse));
                        salvar.adicionaCampo("fil_emailentrega", 4, true, false, enviarEmailEntrega);
                        salvar.adicionaCampo("fil_fraseemailentrega", 0, true, false, StringUtil.textoDBEscape(fraseEmailEntrega));
                        salvar.adicionaCampo("fil_assuntoemailentrega", 0, true, false, StringUtil.textoDBEscape(assuntoEmailEntrega));
                        salvar.adicionaCampo("fil_emailsenhawebmedico", 4, true, false, enviarEmailSenhaWebMedico);
                        salvar.adicionaCampo("fil_fraseemailsenhawebmedico", 0, true, false, StringUtil.textoDBEscape(fraseEmailSenhaWebMedico));
                        salvar.adicionaCampo("fil_assuntoemailsenhawebmedico", 0, true, false, StringUtil.textoDBEscape(assuntoEmailSenhaWebMedico));
                        salvar.adicionaCampo("fil_assuntoemailagendamento", 0, true, false, StringUtil.textoDBEscape(assuntoEmailAgendamento));
                        salvar.adicionaCampo("fil_fraseemailagendamento", 0, true, false, StringUtil.textoDBEscape(fraseEmailAgendamento));
                        salvar.adicionaCampo("fil_naocompornfsefisica", 4, true, false, checkNaoComporNfsePf.isSelected());
                        salvar.adicionaCampo("fil_naocompornfsejuridica", 4, true, false, checkNaoComporNfsePj.isSelected());
                        Base64 base64e = new Base64();

                        if (certificadoRTAlterado) {
                            textCertificadoRT = null;
                            if (certificadoRT != null && certificadoRT.length > 0) {
                                textCertificadoRT = StringUtil.textoDBEscape(base64e.encodeAsString(certificadoRT));
                            }
                            salvar.adicionaCampo("fil_certificadort", 0, true, false, textCertificadoRT);
                        }

                        if (certificadoRTSubAlterado) {
                            textCertificadoRTSub = null;
                            if (certificadoRTSub != null && certificadoRTSub.length > 0) {
                                textCertificadoRTSub = StringUtil.textoDBEscape(base64e.encodeAsString(certificadoRTSub));
                            }
                            salvar.adicionaCampo("fil_certificadortsub", 0, true, false, textCertificadoRTSub);
                        }

                        if (logoAssinaturaRTAlterada) {
                            textLogoAssinaturaRT = null;
                            if (logoAssinaturaRT != null && logoAssinaturaRT.length > 0) {
                                textLogoAssinaturaRT = StringUtil.textoDBEscape(base64e.encodeAsString(logoAssinaturaRT));
                            }
                            salvar.adicionaCampo("fil_logocertificadort", 0, true, false, textLogoAssinaturaRT);
                        }

                        if (logoAssinaturaRTSubAlterada) {
                            textLogoAssinaturaRTSub = null;
                            if (logoAssinaturaRTSub != null && logoAssinaturaRTSub.length > 0) {
                                textLogoAssinaturaRTSub = StringUtil.textoDBEscape(base64e.encodeAsString(logoAssinaturaRTSub));
                            }
                            salvar.adicionaCampo("fil_logocertificadortsub", 0, true, false, textLogoAssinaturaRTSub);
                        }

                        salvar.adicionaCampo("fil_senhart", 0, true, false, StringUtil.textoDBEscape(senhaRT));
                        salvar.adicionaCampo("fil_senhartsub", 0, true, false, StringUtil.textoDBEscape(senhaRTSub));
                        salvar.adicionaCampo("fil_motivocertificado", 0, true, false, StringUtil.textoDBEscape(motivoAssinatura));
                        salvar.adicionaCampo("fil_localcertificado", 0, true, false, StringUtil.textoDBEscape(localAssinatura));
                        salvar.adicionaCampo("fil_tipocertificacao", 0, true, false, StringUtil.textoDBEscape(tipoCertificado));
                        salvar.adicionaCampo("fil_validadecertificadort", 1, true, false, validadeCertificadoRT);
                        salvar.adicionaCampo("fil_validadecertificadortsub", 1, true, false, validadeCertificadoRTSub);

                        String sql = salvar.getComando();
                        if (!Funcoes.textoVazio(sql)) {
                            Conexao.executeUpdate(codigo, statement, sql, true);
                            salvarFrasesDiasPushAgendamento(statement, frasesPushDiasAgendamento, Integer.parseInt(codigo));
                            salvarFrasesDiasWhatsappAgendamento(statement, frasesWhatsappDiasAgendamento, Integer.parseInt(codigo));

                            if (this.getStatus() == 2) {
                                this.criaSequencias(statement, codigo);
                            }
                            if (Funcoes.isNumeric(Variaveis.filialPadrao) && Funcoes.isNumeric(this.txtCodigo.getText()) &&
                                    Integer.parseInt(Variaveis.filialPadrao) == Integer.parseInt(this.txtCodigo.getText())) {
                                Variaveis.exportarWebFilial = !Funcoes.textoVazio(base);
                                Variaveis.codigoBaseWeb = base;
                            }
                            if (this.getStatus() == 3) {
                                if (!Funcoes.textoVazio(base) && !enviarResultadoStandAlone) {
                                    String comando[] = new String[]{"codigoBase", base,
                                            "laboratorioFilial", this.txtDescricao.getText(),
                                            "fraseProibido", this.fraseProibido, "fraseIncompleto", this.fraseIncompleto,
                                            "fraseResponsavel", this.fraseResponsavel,
                                            "enderecoFilial", this.txtEndereco.getText(),
                                            "bairroFilial", this.txtDescBairro.getText(),
                                            "cidadeFilial", this.txtDescCidade.getText(),
                                            "cepFilial", this.txtCEP.getText(), "foneFilial", this.txtFone.getText(),
                                            "faxFilial", this.txtFax.getText(), "responsavelFilial", this.txtResponsavel.getText(),
                                            "ufFilial", DBUtil.getUFCidade(statement, this.txtCidade.getText()),
                                            "emailFilial", this.email, "siteFilial", this.site, "fraseDevedor", this.fraseDevedor,
                                            "complementoFilial", this.txtComplemento.getText(), "razaoSocialFilial", this.txtRazaoSocial.getText(),
                                            "cnpjFilial", this.txtCnpj.getText(), "mostraDevedoraFilial", this.mostrarDevedora ? "1" : "0",
                                            "mostraNaoAssinadoFilial", this.mostrarNaoAssinado ? "1" : "0",
                                            "campoBuscaPacienteFilial", this.usarCPF ? "pac_cpf" : "pac_codigo",
                                            "mostrarBotaoImprimir", this.botaoImprimir ? "1" : "0",
                                            "mostrarAssinatura", this.mostrarAssinatura ? "1" : "0",
                                            "imagemAssinatura", this.imagemAssinatura,
                                            "apresentarResultadoEmJanela", this.resultadoEmJanela ? "true" : "false",
                                            "apresentarMensagemPopup", this.mensagemPopup ? "true" : "false",
                                            "enviarResultadoTexto", this.enviarResultadoTexto ? "true" : "false",
                                            "enviarResultadoPdf", this.enviarResultadoPdf ? "true" : "false",
                                            "tipoFilial", ((TipoFilial) this.comboTipoFilial.getSelectedItem()).codigo,
                                            "assinaturaExame", this.assinaturaExameWeb ? "true" : "false",
                                            "mostraDevedoraPacienteFilial", excecaoWebPaciente ? "true" : "false",
                                            "mostraDevedoraMedicoFilial", excecaoWebMedico ? "true" : "false",
                                            "mostraDevedoraConvenioFilial", excecaoWebConvenio ? "true" : "false",
                                            "mostraDevedoraEntidadeFilial", excecaoWebEntidade ? "true" : "false",
                                            "mostraDevedoraDestinoFilial", excecaoWebDestino ? "true" : "false",
                                            "requisicoesPorPaginaFilial", String.valueOf(qtdePaginaRequisicao),
                                            "trocarImagemConvenioFilial", enviarImagemConvenio ? "true" : "false",
                                            "trocarImagemDestinoFilial", enviarImagemDestino ? "true" : "false",
                                            "enviarEmailConvenioFilial", enviarEmailConvenio ? "true" : "false",
                                            "enviarEmailDestinoFilial", enviarEmailDestino ? "true" : "false",
                                            "enviarEmailEntidadeFilial", enviarEmailEntidade ? "true" : "false",
                                            "enviarEmailMedicoFilial", enviarEmailMedico ? "true" : "false",
                                            "enviarEmailPacienteFilial", enviarEmailPaciente ? "true" : "false"};
                                    DBUtil.insereExportaWeb(statement, "configuracao", "A", "", comando);
                                }
                                if (ParametrosGerais.getTipoIntegracao().equals("M")) {
                                    buf.delete(0, buf.length());
                                    buf.append("select fil_codigo from filiais_postocoleta where fil_integrar = true order by fil_codigo ");
                                    ResultSet rs = Conexao.executeQuery(statement, buf.toString());
                                    ArrayList<String> filiais = new ArrayList<>();
                                    while (rs.next()) {
                                        filiais.add(rs.getString("fil_codigo"));
                                    }
                                    buf.delete(0, buf.length());
                                    if (getStatus() == 2) {
                                        buf.append("insert into filiais_postocoleta(fil_codigo, fil_descricao, fil_baseweb, fil_integrar) values (");
                                        buf.append(codigo).append(", ");
                                        buf.append(txtDescricao.getTextDBEscape()).append(", ");
                                        buf.append(StringUtil.textoDBEscape(base)).append(") ");
                                    } else {
                                        buf.append("update filiais_postocoleta set fil_descricao = ").append(txtDescricao.getTextDBEscape()).append(", fil_baseweb = ");
                                        buf.append(StringUtil.textoDBEscape(base)).append(", fil_integrar = ").append(checkIntegrarFilial.isSelected() ? "true" : "false");
                                        buf.append(", fil_webpdf = ").append(this.enviarResultadoPdf);
                                        buf.append("  where fil_codigo = ").append(codigo);
                                    }
                                    for (String s : filiais) {
                                        if (Funcoes.isNumeric(codigo) && Funcoes.isNumeric(s) && Integer.parseInt(codigo) == Integer.parseInt(s)) {
                                            IntegracaoUtil.insereComandoLog(statement, codigo, s, sql);
                                        } else {
                                            IntegracaoUtil.insereComandoLog(statement, codigo, s, buf.toString());
                                        }
                                    }
                                }
                                buf.delete(0, buf.length());
                                buf.append("delete from filiaisexamesexportar where fil_codigo = ");
                                buf.append(txtCodigo.getText());
                                Conexao.execute(txtCodigo.getText(), statement, buf.toString(), true);
                                buf.delete(0, buf.length());
                                buf.append("delete from filiaisweb where fil_codigo = ");
                                buf.append(txtCodigo.getText());
                                Conexao.execute(txtCodigo.getText(), statement, buf.toString());

                                if (usarAcessosWebFilialPrincipal || listaAcessosWeb.isEmpty()) {
                                    buf.delete(0, buf.length());
                                    buf.append("delete from acessowebfilialrol where fil_codigo = ");
                                    buf.append(txtCodigo.getText());
                                    Conexao.execute(txtCodigo.getText(), statement, buf.toString());

                                    buf.delete(0, buf.length());
                                    buf.append("delete from filialacessorol where fil_codigo = ");
                                    buf.append(txtCodigo.getText());
                                    Conexao.execute(txtCodigo.getText(), statement, buf.toString());
                                }

                                for (DadosExportaExames dados : dadosExportacao) {
                                    buf.delete(0, buf.length());
                                    buf.append("insert into filiaisexamesexportar (fil_codigo, fil_coddestino, exa_codigo) values (");
                                    buf.append(txtCodigo.getText());
                                    buf.append(", ");
                                    buf.append(dados.getFilialDestino());
                                    buf.append(", ");
                                    buf.append(StringUtil.textoDBEscape(dados.getCodigoExame()));
                                    buf.append(")");
                                    Conexao.execute(txtCodigo.getText(), statement, buf.toString(), true);
                                }

                                // situação do registro: 1 = sem alteração, 2 = incluído, 3 = alterado
                                for (FilialAcessoROLVO acesso : listaAcessosWeb) {
                                    if (acesso.getSituacaoRegistro() == 1) {
                                        continue;
                                    }
                                    buf.delete(0, buf.length());
                                    if (acesso.getSituacaoRegistro() == 2) {
                                        buf.append("insert into filialacessorol(fil_codigo, far_celular, far_nome, far_cpf, far_senhaweb, far_bloqueado, far_databloqueado) values (");
                                        buf.append(txtCodigo.getText()).append(",");
                                        buf.append(StringUtil.textoDBEscape(acesso.getCelular())).append(",");
                                        buf.append(StringUtil.textoDBEscape(acesso.getNome())).append(",");
                                        buf.append(StringUtil.textoDBEscape(acesso.getCpf())).append(",");
                                        buf.append(StringUtil.textoDBEscape(acesso.getSenhaWeb())).append(",");
                                        buf.append(acesso.isBloqueado() ? "true" : "false").append(",");

                                        if (acesso.isBloqueado() && acesso.getDataBloqueado() != null) {
                                            buf.append(StringUtil.textoDBEscape(Funcoes.formataData("MM-dd-yyyy HH:mm:ss", acesso.getDataBloqueado())));
                                        } else {
                                            buf.append("null");
                                        }

                                        buf.append(")");
                                    } else if (acesso.getSituacaoRegistro() == 3) {
                                        buf.append("update filialacessorol set ");
                                        buf.append("far_bloqueado = ").append(acesso.isBloqueado() ? "true" : "false").append(", ");

                                        if (acesso.isBloqueado() && acesso.getDataBloqueado() != null) {
                                            buf.append("far_databloqueado = ").append(StringUtil.textoDBEscape(Funcoes.formataData("MM-dd-yyyy HH:mm:ss", acesso.getDataBloqueado())));
                                        } else {
                                            buf.append("far_databloqueado = null");
                                        }

                                        buf.append(" where fil_codigo = ").append(txtCodigo.getText());
                                        buf.append(" and far_celular = ").append(StringUtil.textoDBEscape(acesso.getCelular()));
                                    }

                                    if (buf.length() > 0) {
                                        Conexao.execute(txtCodigo.getText(), statement, buf.toString(), true);
                                    }
                                }

                                if (!Funcoes.textoVazio(filiaisWeb)) {
                                    String f[] = filiaisWeb.split(",");
                                    for (String s : f) {
                                        buf.delete(0, buf.length());
                                        buf.append("insert into filiaisweb (fil_codigo, fil_kodigo) values (");
                                        buf.append(txtCodigo.getText());
                                        buf.append(", ");
                                        buf.append(Integer.parseInt(s.trim()));
                                        buf.append(")");
                                        Conexao.execute(txtCodigo.getText(), statement, buf.toString());
                                    }
                                }

                                buf.delete(0, buf.length());
                                buf.append("delete from responsavelcertificado where fil_codigo = ");
                                buf.append(txtCodigo.getText());
                                Conexao.execute(txtCodigo.getText(), statement, buf.toString());

                                if (!Funcoes.textoVazio(usuariosMensagemVencimento)) {
                                    String u[] = usuariosMensagemVencimento.split(",");
                                    for (String s : u) {
                                        buf.delete(0, buf.length());
                                        buf.append("insert into responsavelcertificado (fil_codigo, usr_codigo) values (");
                                        buf.append(txtCodigo.getText());
                                        buf.append(", ");
                                        buf.append(StringUtil.textoDBEscape(s));
                                        buf.append(")");
                                        Conexao.execute(txtCodigo.getText(), statement, buf.toString());
                                    }
                                }
                            }
                        }

                        if (!checkIntegrarFilial.isSelected() && isIntegrar) {
                            desativarAutoCopia();
                        }
                        salvaAvisoAgendamento();

                        if (this.getStatus() == 2) {
                            Funcoes.mensagem(this, "Filial cadastrada com o código: " + codigo + " ", 5);
                        }
                        retornoParaPesquisa = codigo;
                        Conexao.arquivaSQL();
                    } catch (SQLException exsql) {
                        try {
                            Conexao.anulaSQL();
                            ErrorLogger.mostraMensagem(this, exsql.getMessage(), exsql.getStackTrace(), "Filial (853)");
                        } catch (Exception ex) {
                            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Filial (856)");
                        }
                    } catch (Exception ex) {
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Filial (860)");
                    } finally {
                        Conexao.fecharStatement(statement);
                    }
                    this.limparCampos();
                    this.setStatus(1);
                    this.controlaCampos();
                }
            }
        }
    }

}

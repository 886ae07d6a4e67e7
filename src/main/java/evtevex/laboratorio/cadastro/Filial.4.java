package evtevex.laboratorio.cadastro;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;
import evtevex.util.SteppedComboBox;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.apache.commons.codec.binary.Base64;

/**
 * Branch registration form. Settings edited in auxiliary dialogs are held in fields between
 * dialogs and are replaced only when a dialog is closed with OK.
 */
public class Filial extends FrmCadPadrao implements ActionListener {

    /** Tipo da filial (C, V ou A) */
    private JComboBox comboTipoFilial = new JComboBox<>(new TipoFilial[] { new TipoFilial("C", Tipos.tipoFilial("C")),
                        new TipoFilial("V", Tipos.tipoFilial("V")), new TipoFilial("A", Tipos.tipoFilial("A")) });

    /** Código da filial */
    private TTextField txtCodigo = new TTextField(5, 1);
    /** Descrição da filial */
    private TTextField txtDescricao = new TTextField(80);

    /** Campo referente ao código da cidade em que a filial está situada */
    private TTextField txtCidade = new TTextField(5, 1);
    /** Campo referente ao nome da cidade em que a filial está situada */
    private TTextField txtDescCidade = new TTextField(80);

    /** Campo referente ao nome do bairro em que a filial está situada */
    private TTextField txtDescBairro = new TTextField(80);
    /** código do bairro em que a filial está situada */
    private TTextField txtCodBairro = new TTextField(5);

    /** Código do usuário responsável pelas compras */
    private TTextField textUsuarioCompras = new TTextField(20, 3);
    /** Código do usuário responsável pelo estoque */
    private TTextField textUsuarioEstoque = new TTextField(20, 3);

    /** Código do laboratório externo padrão */
    private TTextField txtCodLabExternoPadrao = new TTextField(5, 1);
    /** Descrição do laboratório externo padrão */
    private TTextField txtDescLabExternoPadrao = new TTextField(80);

    private JLabel labelDescUsuarioCompras = new JLabel();
    private JLabel labelDescUsuarioEstoque = new JLabel();

    /**
     * Only the send flags are copied from the branch record; phrases and hours are not set here.
     */
    private void marcaSmsParaEnviar(FilialVOAux filial) {
        enviarSMSAniversario = filial.isSmsAniversario();
        enviarSMSExamesProntos = filial.isSmsResultados();
        enviarSMSAgruparMultiguia = filial.isSmsAgruparMultiguia();
        enviarSMSSenhaWeb = filial.isSmsSenhaWeb();
        enviarSMSRecoleta = filial.isSmsRecoleta();
        enviarSMSRequisicao = filial.isSmsRequisicao();
        enviarSMSResumoFinanceiro = filial.isSmsResumoFinanceiro();
        enviarSMSAgendamento = filial.isSmsAgendamento();
        enviarSMSAvisoAgendamento = filial.isSmsAvisoAgendamento();

    }

    /**
     * Seta as informações da assinatura digital
     */
    private void setDadosAssinaturaDigital(FilialVOAux filial) {
        // The Base64 text fields keep the form read from the record; the byte arrays below hold
        // the decoded content passed to the signature window.
        this.textCertificadoRT = filial.getCertificadoRt();
        this.textCertificadoRTSub = filial.getCertificadoSub();
        this.senhaRT = filial.getSenhaRt();
        this.senhaRTSub = filial.getSenhaSUB();
        this.motivoAssinatura = filial.getMotivoCertificado();
        this.localAssinatura = filial.getLocalCertificado();
        this.textLogoAssinaturaRT = filial.getLogoCertificadoRt();
        this.textLogoAssinaturaRTSub = filial.getLogoCertificadoSub();
        this.tipoCertificado = filial.getTipoCertificacao();
        this.validadeCertificadoRT = filial.getValidadeCertificadoRT();
        this.validadeCertificadoRTSub = filial.getValidadeCErtificadoSub();

        new Base64();
        try {
            // Each item is decoded in its own try block, so a bad certificate or logo shows its
            // own message and does not stop the others from loading. Null or empty text leaves the
            // byte array as it was.
            if (textCertificadoRT != null && textCertificadoRT.length() > 0) {
                certificadoRT = Base64.decodeBase64(textCertificadoRT);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                                "Não foi possível carregar os certificado do responsável técnico.\n" + e.getMessage(), e.getStackTrace());
        }
        try {
            if (textCertificadoRTSub != null && this.textCertificadoRTSub.length() > 0) {
                certificadoRTSub = Base64.decodeBase64(textCertificadoRTSub);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                                "Não foi possível carregar os certificado do responsável técnico substituto.\n" + e.getMessage(), e.getStackTrace());
        }
        try {
            if (textLogoAssinaturaRT != null && this.textLogoAssinaturaRT.length() > 0) {
                logoAssinaturaRT = Base64.decodeBase64(textLogoAssinaturaRT);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                                "Não foi possível carregar a logo do responsável técnico.\n" + e.getMessage(), e.getStackTrace());
        }
        try {
            if (textLogoAssinaturaRTSub != null && this.textLogoAssinaturaRTSub.length() > 0) {
                logoAssinaturaRTSub = Base64.decodeBase64(textLogoAssinaturaRTSub);
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                                "Não foi possível carregar a logo do responsável técnico substituto.\n" + e.getMessage(), e.getStackTrace());
        }
    }

    private void setPadraoLayoutNFSE(FilialVOAux filial) {
        Integer padrao = filial.getPadraoLayoutnfse();
        if (padrao != null) {
            TecnospeedUtil.RegimeEspecialTributacao aux;
            // The regime combo is emptied and refilled with every enum value, which also clears
            // its selection. For that reason the regime has to be selected after this method runs.
            // When the layout code is null, nothing here changes.
            comboRegimeEspecialTributacao.removeAllItems();

            TecnospeedUtil.RegimeEspecialTributacao[] arrayRegimeEspecial = TecnospeedUtil.RegimeEspecialTributacao.values();
            for (int i = 0; i < arrayRegimeEspecial.length; i++) {
                aux = arrayRegimeEspecial[i];
                comboRegimeEspecialTributacao.addItem(aux);
            }
            comboPadraoLayout.setSelectedItem(TecnospeedUtil.Padrao.get(padrao));
        }
    }

    private void setRegimeTributacao(FilialVOAux filial) {
        String regimeTrib = filial.getRegimeTributacao();
        if (regimeTrib != null) {
            // The stored regime must be a numeric string, because Integer.parseInt throws on
            // anything else. With no regime stored, the first item is selected.
            comboRegimeEspecialTributacao.setSelectedItem(TecnospeedUtil.RegimeEspecialTributacao.get(Integer.parseInt(regimeTrib)));
        } else {
            comboRegimeEspecialTributacao.setSelectedIndex(0);
        }
    }

    private void setCidade(FilialVOAux filial) {
        CidadeVO cidadeVO = filial.getCidadeVO();
        if (carregouVO(cidadeVO)) {
            txtCidade.setText(cidadeVO.getCodigo().toString());
            txtDescCidade.setText(cidadeVO.getNome() + cidadeVO.getUf());
        }
    }

    private void setBairro(FilialVOAux filial) {
        BairroVO bairroVO = filial.getBairroVO();
        if (carregouVO(bairroVO)) {
            txtCodBairro.setText(bairroVO.getCodigo());
            txtDescBairro.setText(bairroVO.getDescricao());
        }
    }

    /**
     * Both combos start with every enum value, so setSelectedIndex(0) in setRegimeTributacao has
     * an item to select.
     */
    private JComboBox comboRegimeEspecialTributacao = new JComboBox(TecnospeedUtil.RegimeEspecialTributacao.values());
    private SteppedComboBox comboPadraoLayout = new SteppedComboBox(TecnospeedUtil.Padrao.values());

    /**
     * A value counts as loaded whenever it is not null; its fields are not checked.
     */
    private boolean carregouVO(AbstractThreadVO vo) {
        return (vo != null);
    }

    private void setLabExterno(FilialVOAux filial) {
        LabExternoVO labExternoVO = filial.getLabExternoVO();
        if (labExternoVO != null) {
            txtCodLabExternoPadrao.setText(labExternoVO.getCodigo().toString());
            txtDescLabExternoPadrao.setText(labExternoVO.getDescricao());
        }
    }

    private void setTipoBase(FilialVOAux filial) {
        String tipo = filial.getTipoBase();
        // A branch with no stored type is handled as "C". The match is case-insensitive, and when
        // no item matches, the combo keeps its current selection.
        if (tipo == null) {
            tipo = "C";
        }
        TipoFilial t;
        for (int i = 0; i < comboTipoFilial.getItemCount(); i++) {
            t = (TipoFilial) comboTipoFilial.getItemAt(i);
            if (t.codigo.equalsIgnoreCase(tipo)) {
                comboTipoFilial.setSelectedIndex(i);
                break;
            }
        }

        this.enviarEmailResultadoPdf = filial.isEmailResultadoPDF();
        this.fraseResultadoPdf = filial.getFraseEmailResultadoPDF();
        this.assuntoEmailResultadoPdf = filial.getAssuntoEmailResultadoPDF();
        // The PDF e-mail settings are loaded for every type, but the analysis certificate and
        // contact settings are loaded only for type "A"; for other types those fields keep their
        // previous values.
        if (isFilialAlimentos(tipo)) {
            this.enviarEmailResultadoCertificadoAnalise = filial.getEmailCertificadoAnalise();
            this.fraseResultadoCertificadoAnalise = filial.getFraseEmailCertificadoAnalise();
            this.assuntoEmailResultadoCertificadoAnalise = filial.getAssuntoEmailCertificadoAnalise();
            this.enviarEmailResultadoParaContatos = filial.isEmailParaContatos();
        }
    }

    /**
     * The caller must pass a non-null type; setTipoBase replaces null with "C" before calling
     * this.
     */
    private boolean isFilialAlimentos(String tipo) {
        return (tipo.equalsIgnoreCase("A"));
    }

    /**
     * The window receives the type currently selected in the combo, not the stored one.
     */
    private void configuraAssinaturaDigital() {
        JanelaAssinaturaDigital janela = JanelaAssinaturaDigital.getInstancia(Laboratorio.getInstancia(), certificadoRT,
                            certificadoRTSub, senhaRT, senhaRTSub, motivoAssinatura, localAssinatura, logoAssinaturaRT, logoAssinaturaRTSub,
                            (TipoFilial) comboTipoFilial.getSelectedItem(), tipoCertificado,
                            validadeCertificadoRT, validadeCertificadoRTSub, usuariosMensagemVencimento);

        janela.setVisible(true);
        if (janela.getOK()) {
            // When the window replaces a certificate or logo, the decoded bytes become the current
            // value and the matching Base64 text is set to null, so the text no longer mirrors the
            // bytes; the Alterado flag records the replacement.
            if (janela.getCertificadoRTAlterado()) {
                certificadoRTAlterado = true;
                certificadoRT = janela.getCertificadoRT();
                textCertificadoRT = null;
            }
            if (janela.getCertificadoRTSubAlterado()) {
                certificadoRTSubAlterado = true;
                certificadoRTSub = janela.getCertificadoRTSub();
                textCertificadoRTSub = null;
            }
            if (janela.getLogoAssinaturaRTAlterada()) {
                logoAssinaturaRTAlterada = true;
                logoAssinaturaRT = janela.getLogoAssinaturaRT();
                textLogoAssinaturaRT = null;
            }
            if (janela.getLogoAssinaturaRTSubAlterada()) {
                logoAssinaturaRTSubAlterada = true;
                logoAssinaturaRTSub = janela.getLogoAssinaturaRTSub();
                textLogoAssinaturaRTSub = null;
            }
            // These values are taken on every OK, even when no certificate or logo changed, so a
            // confirmed window always overwrites passwords, reason, place, type, validity dates
            // and warning users.
            senhaRT = janela.getSenhaRT();
            senhaRTSub = janela.getSenhaRTSub();
            motivoAssinatura = janela.getMotivoAssinatura();
            localAssinatura = janela.getLocalAssinatura();
            tipoCertificado = janela.getTipoCertificado();
            validadeCertificadoRT = janela.getValidadeRT();
            validadeCertificadoRTSub = janela.getValidadeRTSub();
            usuariosMensagemVencimento = janela.getUsuarioMsgVencimentoCertificado();

        }
    }

    private void pesquisaUsuarioCompras() {
        UsuarioVO usuario = pesquisaUsuario();
        // A null result leaves the field, label and selected user unchanged.
        if (usuario != null) {
            textUsuarioCompras.setText(usuario.getCodigo());
            labelDescUsuarioCompras.setText(usuario.getDescricao());
            usuarioComprasAux = usuario;
        }
    }

    private void pesquisaUsuarioEstoque() {
        UsuarioVO usuario = pesquisaUsuario();
        if (usuario != null) {
            textUsuarioEstoque.setText(usuario.getCodigo());
            labelDescUsuarioEstoque.setText(usuario.getDescricao());
            usuarioEstoqueAux = usuario;
        }
    }

    private void buscaUsuarioCompras() {
        // An empty field clears the description and the selected user. When the user is found, the
        // field is rewritten with the code from the record. When no user is found, the label shows
        // "Não cadastrado". If the lookup throws, the label and the selected user keep their
        // previous values.
        if (Funcoes.textoVazio(textUsuarioCompras)) {
            labelDescUsuarioCompras.setText("");
            usuarioComprasAux = null;
        } else {
            try {
                // The lookup uses Variaveis.filialPadrao, not the code of the branch being edited.
                UsuarioVO usuario = (UsuarioVO) new UsuarioService().getVO(Variaveis.filialPadrao, textUsuarioCompras.getText());
                if (usuario != null) {
                    textUsuarioCompras.setText(usuario.getCodigo());
                    labelDescUsuarioCompras.setText(usuario.getDescricao());
                    usuarioComprasAux = usuario;
                } else {
                    labelDescUsuarioCompras.setText("Não cadastrado");
                    usuarioComprasAux = null;
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível buscar usuário.\n" + e.getMessage(), e.getStackTrace());
            }
        }
    }

    private void buscaUsuarioEstoque() {
        if (Funcoes.textoVazio(textUsuarioEstoque)) {
            labelDescUsuarioEstoque.setText("");
            usuarioEstoqueAux = null;
        } else {
            try {
                UsuarioVO usuario = (UsuarioVO) new UsuarioService().getVO(Variaveis.filialPadrao, textUsuarioEstoque.getText());
                if (usuario != null) {
                    textUsuarioEstoque.setText(usuario.getCodigo());
                    labelDescUsuarioEstoque.setText(usuario.getDescricao());
                    usuarioEstoqueAux = usuario;
                } else {
                    labelDescUsuarioEstoque.setText("Não cadastrado");
                    usuarioEstoqueAux = null;
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível buscar usuário.\n" + e.getMessage(), e.getStackTrace());
            }
        }
    }

    private UsuarioVO pesquisaUsuario() {
        // The empty UsuarioVO serves as the search template, and the result of the search replaces
        // it.
        UsuarioVO usuario = new UsuarioVO();
        usuario = (UsuarioVO) new UsuarioService().pesquisaVO(Laboratorio.getInstancia(), usuario, "Pesquisando Usuários", true);
        return usuario;

    }

    private void configurarPerguntas() {
        DialogoConfigurador configurador;
        // The configurator is created with a Frame or a Dialog owner, depending on the window that
        // holds this form.
        if (getTopLevelAncestor() instanceof Frame) {
            configurador = new DialogoConfigurador((Frame) getTopLevelAncestor(), "Configurando perguntas", true, false, CAMPOS_VARIAVEIS);
        } else {
            configurador = new DialogoConfigurador((Dialog) getTopLevelAncestor(), "Configurando perguntas", true, false,
                                CAMPOS_VARIAVEIS);
        }
        configurador.setTipoConfiguracao(0);
        configurador.setCamposBanco(Impressao.CAMPOS_INSTRUCOES);
        configurador.setAtributos(perguntas);
        configurador.setVisible(true);

        // If the dialog is cancelled, the previous questions are kept. If it is confirmed with no
        // configuration, an empty string is stored rather than null.
        if (configurador.ok()) {
            if (configurador.contemConfiguracao()) {
                perguntas = configurador.getAtributos();
            } else {
                perguntas = "";
            }
        }
    }

    private void configurarExportacaoExame() {
        ExportarExames exportar = new ExportarExames((Frame) getTopLevelAncestor());
        exportar.setFilialOrigem(txtCodigo.getText(), txtDescricao.getText());
        exportar.setDadosExportacao(dadosExportacao);
        exportar.setVisible(true);
        if (exportar.ok()) {

            // The count is read before dadosExportacao is cleared. Entries are copied one by one,
            // and clearDados runs only after the copy, on both OK and cancel.
            final int total = exportar.getDadosExportacaoCount();
            dadosExportacao.clear();
            for (int i = 0; i < total; i++) {
                dadosExportacao.add(exportar.getDadosExportacao(i));
            }
        }
        exportar.clearDados();
    }

    private void configurarSms() {
        ConfiguradorDadosSMS dadosSMS = new ConfiguradorDadosSMS((Frame) getTopLevelAncestor());

        // The dialog gets the code as it is currently typed, which may differ from the stored
        // record.
        dadosSMS.setFilial(txtCodigo.getText());
        dadosSMS.setFraseAniversario(fraseSMSAniversario);
        dadosSMS.setFraseResultados(fraseSMSExamesProntos);
        dadosSMS.setFraseSenhaWeb(fraseSMSParaSenhaWeb);
        dadosSMS.setFraseRecoleta(fraseSMSRecoleta);
        dadosSMS.setFraseRequisicao(fraseSMSRequisicao);
        dadosSMS.setFraseAgendamento(fraseSMSAgendamento);
        dadosSMS.setAniversario(enviarSMSAniversario);
        dadosSMS.setResultado(enviarSMSExamesProntos);
        dadosSMS.setAgruparMultiguia(enviarSMSAgruparMultiguia);
        dadosSMS.setSenhaWeb(enviarSMSSenhaWeb);
        dadosSMS.setRecoleta(enviarSMSRecoleta);
        dadosSMS.setRequisicao(enviarSMSRequisicao);
        dadosSMS.setAgendamento(enviarSMSAgendamento);
        dadosSMS.setAvisoAgendamento(enviarSMSAvisoAgendamento);

        dadosSMS.setResumoFinanceiro(enviarSMSResumoFinanceiro);
        dadosSMS.setFonesResumoFinanceiro(fonesSMSResumoFinanceiro);
        dadosSMS.setHoraEnviarSMSResumoFinanceiro(horaSMSResumoFinanceiro);
        dadosSMS.setHoraAgendamento(horaAgendamentoSMS);
        dadosSMS.setHoraInicial(horaInicialSMS);
        dadosSMS.setHoraFinal(horaFinalSMS);
        dadosSMS.setHoraSMSEnvioAniversario(horaSMSEnvioAniversario);

        dadosSMS.setMensagensAvisoAgendamento(mensagemSMSAvisoAgendamento);
        dadosSMS.setTextAvisoAgendamento(buscaDiasConfiguradosAgendamento());

        dadosSMS.setVisible(true);
        // If the dialog is cancelled, every phrase, flag, hour and warning message keeps its
        // previous value.
        if (dadosSMS.ok()) {
            fraseSMSAniversario = dadosSMS.getFraseAniversario();
            fraseSMSExamesProntos = dadosSMS.getFraseResultado();
            fraseSMSParaSenhaWeb = dadosSMS.getFraseSenhaWeb();
            fraseSMSRecoleta = dadosSMS.getFraseRecoleta();
            fraseSMSRequisicao = dadosSMS.getFraseRequisicao();
            fraseSMSAgendamento = dadosSMS.getFraseAgendamento();
            enviarSMSAniversario = dadosSMS.isAniversario();
            enviarSMSExamesProntos = dadosSMS.isResultado();
            enviarSMSAgruparMultiguia = dadosSMS.isAgruparMultiguia();
            enviarSMSSenhaWeb = dadosSMS.isSenhaWeb();
            enviarSMSRecoleta = dadosSMS.isRecoleta();
            enviarSMSRequisicao = dadosSMS.isRequisicao();
            enviarSMSAgendamento = dadosSMS.isAgendamento();
            enviarSMSAvisoAgendamento = dadosSMS.isAvisoAgendamento();

            enviarSMSResumoFinanceiro = dadosSMS.isResumoFinanceiro();
            fonesSMSResumoFinanceiro = dadosSMS.getFonesResumoFinanceiro();
            horaSMSResumoFinanceiro = dadosSMS.getHoraEnviarSMSResumoFinanceiro();
            horaAgendamentoSMS = dadosSMS.getHoraAgendamento();
            horaInicialSMS = dadosSMS.getHoraInicial();
            horaFinalSMS = dadosSMS.getHoraFinal();
            horaSMSEnvioAniversario = dadosSMS.getHoraSMSEnvioAniversario();

            mensagemSMSAvisoAgendamento = dadosSMS.getMensagensAvisoAgendamento();
        }
    }

    private UsuarioVO usuarioComprasAux = null;
    private UsuarioVO usuarioEstoqueAux = null;

    /**
     * Each certificate and logo has a decoded byte array and a Base64 text. The text is null once
     * the value has been replaced in the signature window.
     */
    private byte[] certificadoRT = null;
    private byte[] certificadoRTSub = null;

    private String textCertificadoRT = null;
    private String textCertificadoRTSub = null;

    private String senhaRT = null;
    private String senhaRTSub = null;

    private String motivoAssinatura = null;
    private String localAssinatura = null;

    private byte[] logoAssinaturaRT = null;
    private byte[] logoAssinaturaRTSub = null;

    private String textLogoAssinaturaRT = null;
    private String textLogoAssinaturaRTSub = null;

    /**
     * These flags are set to true only in configuraAssinaturaDigital, when the window reports a
     * replacement.
     */
    private boolean certificadoRTAlterado = false;
    private boolean certificadoRTSubAlterado = false;
    private boolean logoAssinaturaRTAlterada = false;
    private boolean logoAssinaturaRTSubAlterada = false;

    private String tipoCertificado = null;

    private Date validadeCertificadoRT = null;
    private Date validadeCertificadoRTSub = null;

    private String usuariosMensagemVencimento = null;

    /**
     * An empty string means no questions are configured.
     */
    String perguntas = "";
    private String fonesSMSResumoFinanceiro = "";

    /**
     * This list is refilled in place on OK in configurarExportacaoExame, so it keeps the same
     * instance.
     */
    ArrayList<DadosExportaExames> dadosExportacao = new ArrayList<DadosExportaExames>();

    private String fraseSMSAniversario = "", fraseSMSExamesProntos = "", fraseSMSParaSenhaWeb = "", fraseSMSRecoleta = "";
    private String fraseSMSRequisicao = "", fraseSMSAgendamento = "";

    private String fraseResultadoPdf = "", fraseResultadoCertificadoAnalise = "";
    private String assuntoEmailResultadoPdf = "", assuntoEmailResultadoCertificadoAnalise = "";

    private boolean enviarSMSAniversario = false, enviarSMSExamesProntos = false, enviarSMSAgruparMultiguia = false, enviarSMSSenhaWeb = false,
                        enviarSMSRecoleta = false, enviarSMSRequisicao = false, enviarSMSResumoFinanceiro = false, enviarSMSAgendamento = false,
                        enviarSMSAvisoAgendamento = false;

    private boolean enviarEmailResultadoPdf = false, enviarEmailResultadoParaContatos = false, enviarEmailResultadoCertificadoAnalise = false;
    private Date horaSMSResumoFinanceiro = null, horaAgendamentoSMS = null, horaInicialSMS = null, horaFinalSMS = null, horaSMSEnvioAniversario = null;

    /**
     * This stays null until the SMS dialog is confirmed or the field is set elsewhere.
     */
    private List<Registro> mensagemSMSAvisoAgendamento = null;

}

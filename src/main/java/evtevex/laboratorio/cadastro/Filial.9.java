package evtevex.laboratorio.cadastro;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil;
import evtevex.util.CEP;
import evtevex.util.Funcoes;
import evtevex.util.SteppedComboBox;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.ValidaDoc;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * <p>
 * CRUD para cadastro de filiais e respectivos dados</p>
 */
public class Filial extends FrmCadPadrao implements ActionListener {

    private JButton buttonWeb = ComponenteFactory.novoJButton("Web", 'W', this, null, null);
    private JButton buttonExportarExame = ComponenteFactory.novoJButton("Exportar Exames", 'x', this, null, null);
    private JButton buttonEnviarSms = ComponenteFactory.novoJButton("Enviar SMS", '\0', this,
            null, null);
    private JButton buttonPerguntas = ComponenteFactory.novoJButton("Perguntas", '\0', this, null, null);
    private JButton buttonEnviarEmail = ComponenteFactory.novoJButton("Enviar E-mail", '\0', this,
            null, null);
    
    private JButton buttonAssinaturaDigital = ComponenteFactory.novoJButton("Assinatura Digital", '\0', this, null, null);
    private JButton buttonConfigNfse = ComponenteFactory.novoJButton("Config. NFS-e", '\0', this, null, null);
    private JButton buttonAplicativo = ComponenteFactory.novoJButton("Aplicativo", '\0', this, null, null);
    private JButton buttonWhatsApp = ComponenteFactory.novoJButton("WhatsApp", '\0', this, null, null);
    
    private JComboBox comboTipoFilial = new JComboBox(new TipoFilial[]{
        new TipoFilial("C", Tipos.tipoFilial("C")),
        new TipoFilial("V", Tipos.tipoFilial("V")),
        new TipoFilial("A", Tipos.tipoFilial("A"))
    });
    
    private JLabel  labelDescUsuarioCompras    = new JLabel();

    private TTextField txtCodigo = new TTextField(5, 1),
            txtDescricao = new TTextField(80),
            txtRazaoSocial = new TTextField(100),
            txtCidade = new TTextField(5, 1),
            txtDescCidade = new TTextField(80),
            txtEndereco = new TTextField(80),
            txtCnpj = new TTextField(18, 7),
            txtComplemento = new TTextField(50),
            txtCodBairro = new TTextField(5),
            txtCEP = new TTextField(9, 9);
    private TTextFieldTelefone txtFax = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone()),
            txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private TTextField txtResponsavel = new TTextField(80),
            textCNES = new TTextField(7),
            textCodigoCNAE = new TTextField(9, 3),
            textInscricaoMunicipal = new TTextField(15, 3),
            textUsuarioCompras = new TTextField(20, 3),
            textUsuarioEstoque = new TTextField(20, 3),
            txtCodLabExternoPadrao = new TTextField(5, 1);
        
    private JButton buttonBuscaCidade = new JButton(),
            buttonBuscaBairro = new JButton(),
            buttonBuscaUsuarioCompras = new JButton(),
            buttonBuscaUsuarioEstoque = new JButton(),
            buttonBuscaLabExterno = new JButton(),
            bBuscaCep = ComponenteFactory.novoJButton(this, true);

    private JCheckBox checkExportarExames = ComponenteFactory.novoJCheckBox("Exportar exames para filiais", 'f', this),
            checkIntegrarFilial = ComponenteFactory.novoJCheckBox("Integrar dados entre filiais", 'd', this),
            checkOptanteSimplesNacional = ComponenteFactory.novoJCheckBox("Optante do simples nacional", 'p', null),
            checkIncentivadorCultural = ComponenteFactory.novoJCheckBox("Incentivador cultural", 'u', null),
            checkIncentivoFiscal = ComponenteFactory.novoJCheckBox("Incentivo fiscal", 'v', null),
            checkEnviarSms = ComponenteFactory.novoJCheckBox("Enviar SMS", 'E', this),
            checkEnviarEmail = ComponenteFactory.novoJCheckBox("Enviar E-mail", 'n',this),
            checkAplicativo = ComponenteFactory.novoJCheckBox("Enviar mensagens para aplicativo", 'n',this),
            checkWhatsApp = ComponenteFactory.novoJCheckBox("Enviar Whatsapp", 'n',this),
            checkNaoComporNfsePf = ComponenteFactory.novoJCheckBox("Não compor NFS-e Pessoa Física", this),
            checkNaoComporNfsePj = ComponenteFactory.novoJCheckBox("Não compor NFS-e Pessoa Jurídica", this);
    private JComboBox comboRegimeEspecialTributacao = new JComboBox(TecnospeedUtil.RegimeEspecialTributacao.values());
    
    private SteppedComboBox comboPadraoLayout = new SteppedComboBox(TecnospeedUtil.Padrao.values());


    /**
     * Enables each control from getStatus(): most follow status 2 or 3, but the code field, Web
     * button, checkIntegrarFilial and the export, SMS and e-mail buttons need status 3 alone.
     */
    private void controlaCampos() {
        boolean enabled = getStatus() == 3 || getStatus() == 2;
        // The NFS-e config button is only active for the ENOTAS or TECNOSPEED layout; this assumes
        // the layout combo always has a selected item.
        boolean ativaBotaoConfig = comboPadraoLayout.getSelectedItem().equals(TecnospeedUtil.Padrao.ENOTAS) || comboPadraoLayout.getSelectedItem().equals(TecnospeedUtil.Padrao.TECNOSPEED);
        txtCodigo.setEnabled(getStatus() == 3);
        buttonWeb.setEnabled(getStatus() == 3);
        
        // Buttons tied to a checkbox read its state when this runs, so they stay in step only if
        // this is called again after the checkbox changes.
        buttonExportarExame.setEnabled(getStatus() == 3 && checkExportarExames.isSelected());

        buttonEnviarSms.setEnabled(getStatus() == 3 && checkEnviarSms.isSelected());
        buttonEnviarEmail.setEnabled(getStatus() == 3 && checkEnviarEmail.isSelected());
        
        buttonAssinaturaDigital.setEnabled(enabled);
        buttonConfigNfse.setEnabled(enabled && ativaBotaoConfig);
        
        buttonAplicativo.setEnabled(enabled && checkAplicativo.isSelected());
        buttonWhatsApp.setEnabled(enabled && checkWhatsApp.isSelected());
        // The default external lab field and its search button are only usable while
        // checkIntegrarFilial is selected.
        txtCodLabExternoPadrao.setEnabled(enabled && checkIntegrarFilial.isSelected());
        
        buttonBuscaLabExterno.setEnabled(enabled && checkIntegrarFilial.isSelected());
        
        comboTipoFilial.setEnabled(enabled);
        
        txtDescricao.setEnabled(enabled);
        txtRazaoSocial.setEnabled(enabled);
        txtCidade.setEnabled(enabled);
        txtCnpj.setEnabled(enabled);
        txtEndereco.setEnabled(enabled);
        txtComplemento.setEnabled(enabled);
        txtCodBairro.setEnabled(enabled);
        txtCEP.setEnabled(enabled);
        txtFax.setEnabled(enabled);
        txtFone.setEnabled(enabled);
        txtResponsavel.setEnabled(enabled);
        textCNES.setEnabled(enabled);
        
        checkExportarExames.setEnabled(enabled);
        checkExportarApoio.setEnabled(enabled);
        checkOcultarMedicamentos.setEnabled(enabled);
        // Unlike the other checkboxes, checkIntegrarFilial cannot be changed under status 2.
        checkIntegrarFilial.setEnabled(getStatus() == 3);

        checkEnviarSms.setEnabled(enabled);
        checkEnviarEmail.setEnabled(enabled);
        checkAplicativo.setEnabled(enabled);
        checkWhatsApp.setEnabled(enabled);
        checkNaoComporNfsePf.setEnabled(enabled);
        checkNaoComporNfsePj.setEnabled(enabled);
        
        buttonBuscaCidade.setEnabled(enabled);
        buttonBuscaBairro.setEnabled(enabled);
        bBuscaCep.setEnabled(enabled);
        buttonPerguntas.setEnabled(enabled);
        
        textInscricaoMunicipal.setEnabled(enabled);
        textCodigoCNAE.setEnabled(enabled);
        comboRegimeEspecialTributacao.setEnabled(enabled);
        comboPadraoLayout.setEnabled(enabled);
        checkOptanteSimplesNacional.setEnabled(enabled);
        checkIncentivadorCultural.setEnabled(enabled);
        checkIncentivoFiscal.setEnabled(enabled);
        textUsuarioCompras.setEnabled(enabled);
        textUsuarioEstoque.setEnabled(enabled);
        
        buttonBuscaUsuarioEstoque.setEnabled(enabled);
        buttonBuscaUsuarioCompras.setEnabled(enabled);

    }

    /**
     * Resets every field and held value to empty, false or null, including the push and WhatsApp
     * groups, so nothing from the previous record carries over.
     */
    private void limparCampos() {
        txtCodigo.clear();
        txtDescricao.clear();
        txtRazaoSocial.clear();
        txtCidade.clear();
        txtDescCidade.clear();
        txtCnpj.clear();
        txtEndereco.clear();
        txtComplemento.clear();
        txtCodBairro.clear();
        txtDescBairro.clear();
        txtCEP.clear();
        txtFone.clear();
        txtFax.clear();
        txtResponsavel.clear();
        checkExportarExames.setSelected(false);
        checkExportarApoio.setSelected(false);
        checkOcultarMedicamentos.setSelected(false);
        checkIntegrarFilial.setSelected(false);
        base = "";
        site = "";
        email = "";
        fraseIncompleto = "";
        fraseProibido = "";
        fraseResponsavel = "";
        fraseDevedor = "";
        mostrarDevedora = false;
        mostrarNaoAssinado = false;
        usarCPF = false;
        botaoImprimir = false;
        dadosExportacao.clear();
        textCNES.clear();
        perguntas = "";
        textUsuarioCompras.clear();
        textUsuarioEstoque.clear();
        labelDescUsuarioCompras.setText("");
        labelDescUsuarioEstoque.setText("");
        txtCodLabExternoPadrao.clear();
        txtDescLabExternoPadrao.clear();
        checkAplicativo.setSelected(false);
        checkWhatsApp.setSelected(false);
        checkNaoComporNfsePf.setSelected(false);
        checkNaoComporNfsePj.setSelected(false);
        // These two buttons are disabled directly here rather than left to controlaCampos.
        buttonAplicativo.setEnabled(false);
        buttonWhatsApp.setEnabled(false);
        usarAcessosWebFilialPrincipal = false;
        listaAcessosWeb.clear();
        listaAcessosWebTemporario.clear();
        usuarioComprasAux = null;
        usuarioEstoqueAux = null;
        textInscricaoMunicipal.clear();
        textCodigoCNAE.clear();
        // The guard avoids setSelectedIndex(0) on an empty combo, which JComboBox rejects with
        // IllegalArgumentException.
        if (comboRegimeEspecialTributacao.getItemCount() > 0) {
            comboRegimeEspecialTributacao.setSelectedIndex(0);
        }
        checkOptanteSimplesNacional.setSelected(false);
        checkIncentivadorCultural.setSelected(false);
        checkIncentivoFiscal.setSelected(false);
        checkEnviarSms.setSelected(false);
        checkEnviarEmail.setSelected(false);
        checkAplicativo.setSelected(false);
        checkWhatsApp.setSelected(false);
        fraseSMSAniversario = "";
        fraseSMSExamesProntos = "";
        fraseSMSParaSenhaWeb = "";
        fraseSMSRecoleta = "";
        fraseSMSRequisicao = "";
        enviarSMSAniversario = false;
        enviarSMSExamesProntos = false;
        enviarSMSAgruparMultiguia = false;
        enviarSMSSenhaWeb = false;
        enviarSMSRecoleta = false;
        enviarSMSRequisicao = false;
        enviarSMSResumoFinanceiro = false;
        enviarSMSAgendamento = false;
        enviarSMSAvisoAgendamento = false;
        fonesSMSResumoFinanceiro = "";
        horaSMSResumoFinanceiro = null;
        horaAgendamentoSMS = null;
        horaInicialSMS = null;
        horaFinalSMS = null;
        horaSMSEnvioAniversario = null;
        possuiuRegistroBairro = false;
        possuiuRegistroCidade = false;
        mensagemSMSAvisoAgendamento = null;
        limparDadosPush();
        limparDadosWhatsApp();
        certificadoRT = null;
        certificadoRTSub = null;
        senhaRT = null;
        senhaRTSub = null;
        motivoAssinatura = null;
        localAssinatura = null;
        logoAssinaturaRT = null;
        logoAssinaturaRTSub = null;
        certificadoRTAlterado = false;
        certificadoRTSubAlterado = false;
        logoAssinaturaRTAlterada = false;
        logoAssinaturaRTSubAlterada = false;
        validadeCertificadoRT = null;
        validadeCertificadoRTSub = null;
        tipoCertificado = "";
        usuariosMensagemVencimento = "";
    }

    private void limparDadosPush(){
        frasePushAniversario            = "";
        frasePushExamesProntos          = "";
        frasePushRecoleta               = "";
        frasePushRequisicao             = "";
        frasePushAgendamento            = "";
                
        enviarPushAniversario           = false;
        enviarPushExamesProntos         = false;
        enviarPushAgruparMultiguia      = false;
        enviarPushRecoleta              = false;
        enviarPushRequisicao            = false;
        enviarPushAgendamento           = false;
        enviarPushDiasAgendamento       = false;
        horaInicialPush                 = null;
        horaFinalPush                   = null;
        horaPushEnvioAniversario        = null;
        horaPushEnvioDiasAgendamento    = null;
    }
    
    private void limparDadosWhatsApp() {
        fraseWhatsAppAniversario = "";
        fraseWhatsAppExamesProntos = "";
        fraseWhatsAppRecoleta = "";
        fraseWhatsAppRequisicao = "";
        fraseWhatsAppAgendamento = "";
        fonesWhatsAppResumoFinanceiro = "";
        fraseWhatsAppParaSenhaWeb = "";
        // A new list replaces the old one instead of clearing it, so a reference taken earlier
        // keeps its entries.
        frasesWhatsappDiasAgendamento = new ArrayList();
        enviarWhatsAppResumoFinanceiro = false;
        enviarWhatsAppAniversario = false;
        enviarWhatsAppExamesProntos = false;
        enviarWhatsAppAgruparMultiguia = false;
        enviarWhatsAppRecoleta = false;
        enviarWhatsAppRequisicao = false;
        enviarWhatsAppAgendamento = false;
        enviarWhatsAppAvisoAgendamento = false;
        horaInicialWhatsApp = null;
        horaFinalWhatsApp = null;
        horaWhatsAppEnvioAniversario = null;
        horaWhatsappEnvioDiasAgendamento = null;
        horaWhatsAppResumoFinanceiro = null;
    }

    /**
     * Stops at the first failing rule, shows a message and focuses the field. Under status 3 the
     * code must be present and numeric. In any other status the city and district are always
     * cleared, warned or not, because their lookups need a saved code.
     */
    @Override
    public boolean validaCampos() {
        if (getStatus() == 3) {
            if (Funcoes.textoVazio(txtCodigo.getText())) {
                Funcoes.mensagem(this, "Campo código não informado", 1);
                txtCodigo.grabFocus();
                return false;
            } else if (txtCodigo.getText().trim().length() > 0 && !Funcoes.isNumeric(txtCodigo.getText())) {
                Funcoes.mensagem(this, "Campo código com valor incorreto", 1);
                txtCodigo.selectAll();
                txtCodigo.grabFocus();
                return false;
            }
        } else {
            if (!Funcoes.textoVazio(txtCidade.getText())) {
                Funcoes.mensagem(this, "O campo cidade não pode estar preenchido na criação de uma nova filial\nO valor será removido, altere-o logo após cadastrar a cidade.", 2);
            }
            if (!Funcoes.textoVazio(txtCodBairro.getText())) {
                Funcoes.mensagem(this, "O campo bairro não pode estar preenchido na criação de uma nova filial\nO valor será removido, altere-o logo após cadastrar o bairro.", 2);
            }
            // Clearing happens even when no warning was shown.
            txtCodBairro.clear();
            txtCidade.clear();
        }

        if (txtDescricao.getText().trim().length() == 0) {
            Funcoes.mensagem(this, "Campo descrição não informado", 1);
            txtDescricao.selectAll();
            txtDescricao.grabFocus();
            return false;
        }

        // A city code is rejected only when its description reads exactly "Não cadastrado"; a
        // blank description passes.
        if (txtCidade.getText().trim().length() > 0
                && txtDescCidade.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "Cidade não localizada", 1);
            txtCidade.selectAll();
            txtCidade.grabFocus();
            return false;
        }

        if (txtCodBairro.getText().trim().length() > 0
                && txtDescBairro.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "Bairro não localizado", 1);
            txtCodBairro.selectAll();
            txtCodBairro.grabFocus();
            return false;
        }

        // The CNPJ is optional here and only checked when filled in.
        if (txtCnpj.getText().trim().length() > 0
                && !ValidaDoc.checkDoc(txtCnpj.getText(), 7)) {
            Funcoes.mensagem(this, "Campo CNPJ inválido", 1);
            txtCnpj.selectAll();
            txtCnpj.grabFocus();
            return false;
        }
        // The CEP is optional as well; only its length is checked when present.
        if (!Funcoes.textoVazio(txtCEP) && !CEP.tamanhoDoCepCorreto(txtCEP)) {
            Funcoes.mensagem(this, "CEP Inválido", 1);
            txtCEP.grabFocus();
            return false;
        }
        return true;

    }

    /**
     * City search is scoped by the filial code, so it is refused until the filial has one. A null
     * result leaves the field as it was, and focus returns to the field either way.
     */
    private void buscaCidade() {
        if (Funcoes.textoVazio(txtCodigo)) {
            Funcoes.mensagem(this, "A cidade deve ser configurada após a criação da filial.", 2);
            return;
        }

        Hashtable resultado = Pesquisas.cidade(getTopLevelAncestor(), false, txtCodigo.getText());
        if (resultado != null) {
            txtCidade.setText(resultado.get("cid_codigo").toString());
        }
        txtCidade.requestFocus();
    }

    /**
     * Same rule as the city search: needs a filial code, and a null result changes nothing.
     */
    private void buscaBairro() {
        if (Funcoes.textoVazio(txtCodigo)) {
            Funcoes.mensagem(this, "O bairro deve ser configurado após a criação da filial.", 2);
            return;
        }
        Hashtable resultado = Pesquisas.bairro(getTopLevelAncestor(), false, txtCodigo.getText());
        if (resultado != null) {
            txtCodBairro.setText(resultado.get("bai_codigo").toString());
        }
        txtCodBairro.requestFocus();
    }
    
    /**
     * The external lab search does not take the filial code, but still requires one before it
     * opens.
     */
    private void buscaLabExterno() {
        if (Funcoes.textoVazio(txtCodigo)) {
            Funcoes.mensagem(this, "O Laboratório externo padrão deve ser definido após a criação da filial.", 2);
            return;
        }
        // A null result keeps the current value.
        Hashtable resultado = Pesquisas.labexterno(getTopLevelAncestor(), false);
        if (resultado != null) {
            txtCodLabExternoPadrao.setText(resultado.get("lae_codigo").toString());
        }
        txtCodLabExternoPadrao.requestFocus();
    }

    /**
     * City and district are exclusive, but the external lab check runs on its own after them.
     */
    @Override
    public void pressioneiF2() {
        if (txtCidade.hasFocus()) {
            buscaCidade();
        } else if (txtCodBairro.hasFocus()) {
            buscaBairro();
        }
        if (txtCodLabExternoPadrao.hasFocus()) {
            buscaLabExterno();
        }
    }

    /**
     * parseLong drops the leading zero, so this returns 100900000.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0100900000");
    }

    /**
     * Stricter than validaCampos: every listed field is required, checked in this order, and the
     * first failure stops. The connection test on port 5432 only runs while base is empty.
     */
    private boolean validaBaseWeb() {
        if (Funcoes.textoVazio(base)
                && !Funcoes.testaConexaoWeb("db.servidor-laudos.example", 5432)) {
            Funcoes.mensagem(this, "A conexão com a internet é necessária para este procedimento, \n"
                    + "verifique antes de continuar", 1);
            return false;
        }

        if (Funcoes.textoVazio(txtDescricao.getText())) {
            Funcoes.mensagem(this, "A descrição deve ser informada", 1);
            txtDescricao.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtEndereco.getText())) {
            Funcoes.mensagem(this, "O endereço deve ser informado", 1);
            txtEndereco.grabFocus();
            return false;
        }

        // District and city are checked through their description fields, so a code that did not
        // resolve fails the same as a blank one.
        if (Funcoes.textoVazio(txtDescBairro.getText()) || txtDescBairro.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "O bairro deve ser informado", 1);
            txtCodBairro.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtDescCidade.getText()) || txtDescCidade.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "A cidade deve ser informada", 1);
            txtCidade.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtCEP.getText())) {
            Funcoes.mensagem(this, "O CEP deve ser informado", 1);
            txtCEP.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtFone.getText())) {
            Funcoes.mensagem(this, "O fone deve ser informado", 1);
            txtFone.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtFax.getText())) {
            Funcoes.mensagem(this, "O fax deve ser informado", 1);
            txtFax.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtResponsavel.getText())) {
            Funcoes.mensagem(this, "O responsável deve ser informado", 1);
            txtResponsavel.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtCnpj.getText())) {
            Funcoes.mensagem(this, "O CNPJ deve ser informado", 1);
            txtCnpj.grabFocus();
            return false;
        }

        // After presence is confirmed, the CNPJ must also pass the document check.
        if (!Funcoes.textoVazio(txtCnpj.getText()) && !ValidaDoc.checkDoc(txtCnpj.getText(), 7)) {
            Funcoes.mensagem(this, "Campo CNPJ inválido", 1);
            txtCnpj.selectAll();
            txtCnpj.grabFocus();
            return false;
        }

        if (Funcoes.textoVazio(txtRazaoSocial.getText())) {
            Funcoes.mensagem(this, "A razão social deve ser informada", 1);
            txtRazaoSocial.grabFocus();
            return false;
        }
        return true;
    }

    @Override
    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }

    /**
     * Key column returned to a caller that opened this form as a search.
     */
    @Override
    public String getCampoRetornoParaPesquisa() {
        return "fil_codigo";
    }

}

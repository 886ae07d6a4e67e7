/*
 * Modal dialog that edits how an exam and collection material are tied to an external laboratory:
 * sector and delivery-deadline codes, the lab's own deadline and price, and the default and
 * blocked flags. A caller gets it from novaInstancia, fills it with setDados (which also stores
 * the exam, material, lab code, method and protocol), then reads results back through the getters
 * after it closes. Sector and deadline codes are resolved to descriptions on focus loss, or picked
 * through search dialogs opened by the small buttons or F2. The Alterar button runs a
 * protocol-specific configurator and, when it is confirmed, writes the chosen configuration to the
 * database. OK closes the dialog only after validaCampos passes.
 */
package evtevex.laboratorio.cadastro.labexterno;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.laboratorio.util.parsers.FabricaConfigurador;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.bean.cadastro.exame.ExameMatColetaBean;
import evtevex.model.bean.cadastro.exame.ExameMatColetaLabExternoBean;
import evtevex.model.bean.triagem.RecipienteColetaBean;
import evtevex.model.dao.cadastro.exame.ExameMatColetaLabExternoDao;
import evtevex.model.vo.cadastro.exame.PrazoEntregaVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.service.cadastro.exame.ExameMatColetaService;
import evtevex.service.cadastro.exame.PrazoEntregaService;
import evtevex.service.cadastro.exame.SetorService;
import evtevex.service.triagem.RecipienteColetaService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class EditarRelacionamentoExame extends AbstractDialogoOKCancelar implements FocusListener, KeyListener {

    private TTextField txtSetor = ComponenteFactory.novoTTextField(5, 1);
    private TTextField txtPrazo = ComponenteFactory.novoTTextField(5, 1);
    private TTextField txtPrecoLab = new TTextField(15, TTextField.DECIMAL, 4);
    private TTextField txtPrazoLab = ComponenteFactory.novoTTextField(3, 1);
    private JLabel lblSetor = ComponenteFactory.novoJLabel("Setor:", 'S', txtSetor);
    private JLabel lblPrazo = ComponenteFactory.novoJLabel("Prazo:", 'P', txtPrazo);

    private JLabel lblRelacionado = ComponenteFactory.novoJLabel("Relacionamento:", null);
    private JLabel lblDescSetor = ComponenteFactory.novoJLabel("", new Dimension(50, 20));
    private JLabel lblDescPrazo = ComponenteFactory.novoJLabel("", new Dimension(50, 20));
    private JLabel lblPrecoLab = ComponenteFactory.novoJLabel("Preço lab. externo:", 'e', txtPrecoLab);
    private JLabel lblPrazoLab = ComponenteFactory.novoJLabel("Prazo lab. externo:", 'a', txtPrazoLab);
    private JLabel lblExameRelacionado = ComponenteFactory.novoJLabel("", new Dimension(50, 20));
    private JButton btnBuscaSetor = ComponenteFactory.novoJButton(this, true);
    private JButton btnBuscaPrazo = ComponenteFactory.novoJButton(this, true);
    private JButton btnAlterarRelacionamento = new ComponenteFactory().novoJButton("Alterar", this);
    private JCheckBox checkBloqueado = ComponenteFactory.novoJCheckBox("Bloqueado", 'b');
    private JCheckBox checkPadrao = ComponenteFactory.novoJCheckBox("Padrão", 'd');
    /**
     * Sector and deadline codes wrapped as XML by acaoOk when OK is accepted; this is separate
     * from xmlSelecionado, which getXML returns.
     */
    private String xml;
    /**
     * Configuration XML returned by the configurator; it stays null unless a configurator run was
     * confirmed with OK.
     */
    private String xmlSelecionado = null;
    private String exame = null;
    private Protocolo protocolo = null;
    private String material = null;
    private String codigoLabExterno = null;
    /**
     * Method code handed to the relationship insert; it keeps -1 until setDados replaces it.
     */
    private Integer metodoPadrao = -1;
    private SetorVO setor = null;
    private PrazoEntregaVO prazo = null;
    private String descricao = null;
    private boolean isAbrir = false;

    /**
     * Builds the layout first. The Alterar click is triggered here only if the dialog is already
     * visible once montaTela returns.
     */
    private EditarRelacionamentoExame(Dialog pai) {

        super(pai, "Alterar relacionamento");
        montaTela();
        if (this.isVisible()) {
            btnAlterarRelacionamento.doClick();
        }
    }

    private EditarRelacionamentoExame(Frame pai) {

        super(pai, "Alterar relacionamento");
        montaTela();
        if (this.isVisible()) {
            btnAlterarRelacionamento.doClick();
        }
    }

    /**
     * Any owner that is not a JDialog is cast to JFrame, so the owner must be one of those two
     * types or the cast throws ClassCastException.
     */
    public static EditarRelacionamentoExame novaInstancia(Window owner) {

        if (owner instanceof JDialog) {
            return new EditarRelacionamentoExame((JDialog) owner);
        }
        return new EditarRelacionamentoExame((JFrame) owner);
    }

    /**
     * Sizes and lays out the dialog without showing it. Rows are, in order: sector, deadline,
     * relationship with its Alterar button, lab deadline, lab price, default flag, blocked flag,
     * and a filler panel.
     */
    private void montaTela() {

        this.setSize(470, 250);
        this.setLocationRelativeTo(getParent());
        this.setModal(true);
        this.setResizable(false);
        this.setUsuarioPodeCancelar(false);

        TitledBorder border = new TitledBorder("");
        ScreenUtil.setBorda(new JComponent[]{lblDescSetor}, border);
        ScreenUtil.setBorda(new JComponent[]{lblDescPrazo}, border);

        Dimension d = new Dimension(75, 20);
        txtSetor.setPreferredSize(d);
        txtPrazo.setPreferredSize(d);
        txtSetor.setMinimumSize(d);
        txtPrazo.setMinimumSize(d);

        // Focus loss on either code field triggers a lookup of its description (focusLost), and F2
        // opens its search (keyPressed).
        txtSetor.addFocusListener(this);
        txtPrazo.addFocusListener(this);
        txtSetor.addKeyListener(this);
        txtPrazo.addKeyListener(this);

        d = new Dimension(80, 20);
        txtPrecoLab.setPreferredSize(d);
        txtPrazoLab.setPreferredSize(d);
        txtPrecoLab.setMinimumSize(d);
        txtPrazoLab.setMinimumSize(d);

        //botão
        Dimension dBusca = new Dimension(20, 20);
        btnBuscaSetor.setPreferredSize(dBusca);
        btnBuscaPrazo.setPreferredSize(dBusca);
        btnBuscaSetor.setMinimumSize(dBusca);
        btnBuscaPrazo.setMinimumSize(dBusca);

        Insets insetEsquerda = new Insets(1, 1, 0, 0);
        Insets insetDireita = new Insets(1, 0, 0, 1);

        getPanelCentral().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.weighty = 0;
        c.weightx = 0;
        c.insets = insetEsquerda;
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        getPanelCentral().add(this.lblSetor, c);

        c.gridx++;
        getPanelCentral().add(this.txtSetor, c);

        c.gridx++;
        c.insets = insetDireita;
        getPanelCentral().add(this.btnBuscaSetor, c);

        c.gridx++;
        // The description spans three columns and takes all extra width (weightx 1), so it
        // stretches when the row is wider than its fixed-size neighbours.
        c.gridwidth = 3;
        c.weighty = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        lblDescSetor.setMinimumSize(dBusca);
        getPanelCentral().add(this.lblDescSetor, c);
        c.gridwidth = 1;

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = insetEsquerda;
        getPanelCentral().add(this.lblPrazo, c);

        c.gridx++;
        getPanelCentral().add(this.txtPrazo, c);

        c.gridx++;
        c.insets = insetDireita;
        getPanelCentral().add(this.btnBuscaPrazo, c);

        c.gridx++;
        c.gridwidth = 3;
        c.weighty = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        lblDescPrazo.setMinimumSize(dBusca);
        getPanelCentral().add(this.lblDescPrazo, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.gridwidth = 2;
        getPanelCentral().add(lblRelacionado, c);

        c.gridx += 2;
        c.gridwidth = 2;
        c.weightx = 1;
        lblExameRelacionado.setBorder(new TitledBorder(""));
        lblExameRelacionado.setMinimumSize(new Dimension(20, 20));
        btnAlterarRelacionamento.setMargin(new Insets(0, 0, 0, 0));
        btnAlterarRelacionamento.setMnemonic('A');
        btnAlterarRelacionamento.setPreferredSize(new Dimension(60, 20));

        getPanelCentral().add(lblExameRelacionado, c);
        c.gridx += 2;
        c.gridwidth = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        getPanelCentral().add(btnAlterarRelacionamento, c);


        // gridy is advanced twice, which leaves an empty row; GridBagLayout gives a row with no
        // components no height, so no gap appears.
        c.gridy++;
        c.weighty = 0;
        c.weightx = 0;
        c.insets = insetEsquerda;
        c.gridx = 0;
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        getPanelCentral().add(lblPrazoLab, c);

        c.gridx += 2;
        c.insets = insetDireita;
        getPanelCentral().add(txtPrazoLab, c);

        c.gridy++;
        c.weighty = 0;
        c.weightx = 0;
        c.insets = insetEsquerda;
        c.gridx = 0;
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        getPanelCentral().add(lblPrecoLab, c);

        c.gridx += 2;
        c.insets = insetDireita;
        getPanelCentral().add(txtPrecoLab, c);

        c.weighty = 0;
        c.weightx = 0;
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 4;
        getPanelCentral().add(checkPadrao, c);

        c.weighty = 0;
        c.weightx = 0;
        c.gridx = 0;
        c.gridy++;
        getPanelCentral().add(checkBloqueado, c);

        // An empty panel with weighty 1 absorbs the leftover vertical space, keeping the rows
        // above packed at the top.
        c.gridx = 0;
        c.gridy++;
        c.weighty = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.BOTH;
        getPanelCentral().add(new JPanel(), c);

        ScreenUtil.requisitarFoco(txtSetor);

        ScreenUtil.centralizar(this);
    }

    /**
     * Reads the same "setor" and "prazoEntrega" tags that acaoOk writes, and fills and looks up
     * only the codes that are present and non-empty.
     */
    private void preencheCampos(String xml) {

        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "setor"))) {
            preencheCampos(StringUtil.getValor(xml, "setor"), txtSetor, lblDescSetor);
            buscaSetor();
        }
        if (!Funcoes.textoVazio(StringUtil.getValor(xml, "prazoEntrega"))) {
            preencheCampos(StringUtil.getValor(xml, "prazoEntrega"), txtPrazo, lblDescPrazo);
            buscaPrazo();
        }
    }

    /**
     * Clears the old description so a stale one is not shown while the new code is looked up.
     */
    private void preencheCampos(String codigo, TTextField campoTexto, JLabel label) {

        campoTexto.setText(codigo);
        label.setText("");
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        Object o = e.getSource();
        if (o == buttonOK || o == buttonCancelar) {
            // Cancel always closes. OK closes only when acaoOk returns true, so a failed
            // validation leaves the dialog open with focus on the offending field.
            ok = (o == buttonOK);
            if (!ok) {
                acaoCancelar();
                this.dispose();
            } else if (ok && acaoOk()) {
                this.dispose();
            }
        } else if (o == btnBuscaSetor) {
            // The description is cleared before the search. If the search is cancelled, buscaDados
            // changes nothing, so the code stays and the label stays blank.
            lblDescSetor.setText("");
            buscaDados(txtSetor, lblDescSetor, Pesquisas.setor(this, true),
                    new String[]{"set_codigo", "set_descricao"});
        } else if (o == btnBuscaPrazo) {
            lblDescPrazo.setText("");
            buscaDados(txtPrazo, lblDescPrazo, Pesquisas.prazoEntrega(this, true),
                    new String[]{"prz_codigo", "prz_descricao"});
        } else if (o == btnAlterarRelacionamento) {
            // The deadline is checked before the sector. Both texts are then passed through
            // Integer.parseInt, so they must hold whole numbers.
            if (Funcoes.textoVazio(txtPrazo)) {
                Funcoes.mensagem(this, "Nenhum método foi selecionado.", Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(txtPrazo);
                return;
            }
            if (Funcoes.textoVazio(txtSetor)) {
                Funcoes.mensagem(this, "Nenhum setor foi selecionado.", Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(txtSetor);
                return;
            }
            configurarProtocolo(exame, protocolo, material, codigoLabExterno,
                    metodoPadrao, Integer.parseInt(txtSetor.getText()), Integer.parseInt(txtPrazo.getText()));
        }
    }

    /**
     * Loads the exam-material records for the stored exam, material and lab, opens the protocol
     * configurator preloaded with the saved configuration and the material's containers, and on OK
     * saves the chosen configuration and mandatory-field flags. setDados must have run first,
     * since every key comes from its stored fields.
     */
    private void configurarProtocolo(String exame, Protocolo protocolo, String material,
            String codigoLabExterno, Integer metodoPadrao, Integer setorPadrao, Integer prazoPadrao) {

        if (Funcoes.textoVazio(exame)) {
            Funcoes.mensagem(this, "O exame deve ser informado.", Funcoes.MENSAGEM_AVISO);
            return;
        }
        // The factory picks a configurator for the protocol and lab code. It may yield null, which
        // the later null checks cover.
        AbstractConfigurador c = FabricaConfigurador.novoConfigurador(this, protocolo, codigoLabExterno);
        Set listaRecipientes = null;
        ExameMatColetaLabExternoBean exaMatLabExterno = null;
        ExameMatColetaBean exaMat = null;

        if (exaMat == null) {
            try {
                // Composite key of the external-lab record: default branch, exam, material and lab
                // code.
                Map<String, Object> chaves = new HashMap<String, Object>();
                chaves.put("fil_codigo", Variaveis.filialPadrao);
                chaves.put("exa_codigo", exame);
                chaves.put("mco_codigo", material);
                chaves.put("lae_codigo", codigoLabExterno);

                exaMatLabExterno = (ExameMatColetaLabExternoBean) new ExameMatColetaLabExternoDao().getBean(chaves);
                // The general exam-material record is fetched using the codes held by the
                // external-lab record. If no external-lab record exists, this dereference throws,
                // the catch shows the error, and exaMat stays null.
                exaMat = (ExameMatColetaBean) new ExameMatColetaService().getBean(exaMatLabExterno.getFilial().getCodigo().toString(),
                        exaMatLabExterno.getExame().getCodigo(),
                        exaMatLabExterno.getMatColeta().getCodigo().toString());
                StringBuilder buf = new StringBuilder();
                // Values are embedded as quoted literals through literalSQL rather than bound as
                // parameters.
                buf.append("where fil_codigo = ").append(literalSQL(String.valueOf(exaMat.getFilial().getCodigo())));
                buf.append("  and exa_codigo = ").append(literalSQL(exaMat.getExame().getCodigo()));
                buf.append("  and mco_codigo = ").append(literalSQL(material));
                listaRecipientes = new RecipienteColetaService().load(buf.toString());

            } catch (Exception e) {
                // Any failure in the lookups ends up here. exaMat is then null and the method
                // returns just below without opening the configurator.
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            }
        }
        if (exaMat == null) {
            return;
        }
        if (c != null && exaMat.getXmlLabExterno() != null) {
            //informa para o configurador a lista de codigo  e decrição dos recipientes
            Map<String, String> recipientes = new HashMap<String, String>();
            if (listaRecipientes != null) {
                Iterator<RecipienteColetaBean> listaInterator = listaRecipientes.iterator();
                while (listaInterator.hasNext()) {
                    RecipienteColetaBean rec = listaInterator.next();
                    if (rec != null && rec.getRecipiente() != null) {
                        recipientes.put(rec.getRecipiente().getCodigo().toString(),
                                rec.getRecipiente().getDescricao());
                    }
                }
                c.setRecipientes(recipientes);
            }
        }
        if (exaMatLabExterno != null && !Funcoes.textoVazio(exaMatLabExterno.getXmlLabExterno())) {
            // Preloads the saved configuration so the configurator opens with the current choices
            // instead of defaults.
            c.setXML(exaMatLabExterno.getXmlLabExterno());
        }
        //exibe a tela de configuração especifica
        if (c != null) {
            c.setVisible(true);
            if (c.getOK()) {
                xmlSelecionado = c.getXML();
                // Description lookup falls back in order: the "descricao" tag, then
                // "descricao-exame" when the XML contains that text, then "ds_exame".
                String descricaoSelecionado = StringUtil.getValor(xmlSelecionado, "descricao");
                if ((!Funcoes.textoVazio(xmlSelecionado))
                        && (Funcoes.textoVazio(descricaoSelecionado)) && xmlSelecionado.contains("descricao-exame")) {
                    descricaoSelecionado = StringUtil.getValor(xmlSelecionado, "descricao-exame");
                }
                if (Funcoes.textoVazio(descricaoSelecionado)) {
                    descricaoSelecionado = StringUtil.getValor(xmlSelecionado, "ds_exame");
                }

                // Each flag starts from the exam's current setting and can only be turned on by
                // the configurator, never turned off. Example: the exam does not require weight
                // and the configurator requires it, so exigirPeso becomes true; the exam requires
                // it and the configurator does not, so it stays true.
                boolean exigirJejum = exaMat.isSolicitarJejum();
                boolean exigirDUM = exaMat.isObrigaDum();
                boolean exigirPeso = exaMat.isObrigaPeso();
                boolean exigirAltura = exaMat.isObrigaAltura();
                boolean exigirVolume = exaMat.isObrigaVolume();
                boolean exigirTempoDiurese = exaMat.isObrigaTempoDiurese();
                boolean exigirMedicamento = exaMat.isObrigaMedicamento();

                if (c.exigeAltura() && !exaMat.isObrigaAltura()) {
                    exigirAltura = c.exigeAltura();
                }
                if (c.exigePeso() && !exaMat.isObrigaPeso()) {
                    exigirPeso = c.exigePeso();
                }
                if (c.exigeTempoDiurese() && !exaMat.isObrigaTempoDiurese()) {
                    exigirTempoDiurese = c.exigeTempoDiurese();
                }
                if (c.exigeVolumeDiurese() && !exaMat.isObrigaVolume()) {
                    exigirVolume = c.exigeVolumeDiurese();
                }
                if (c.exigeJejum() && !exaMat.isSolicitarJejum()) {
                    exigirJejum = c.exigeJejum();
                }
                if (c.exigeDUM() && !exaMat.isObrigaDum()) {
                    exigirDUM = c.exigeDUM();
                }
                if (c.exigeMedicamento() && !exaMat.isObrigaMedicamento()) {
                    exigirMedicamento = c.exigeMedicamento();
                }

                try {
                    SetorVO setor = null;
                    setor = (SetorVO) new SetorService().getVO(Variaveis.filialPadrao, String.valueOf(setorPadrao));
                    Boolean examePadrao = Boolean.TRUE;
                    examePadrao = RelacionamentoLabExterno.verificaExamePadrao(exaMat.getExame().getCodigo(),
                            exaMat.getMaterial().getCodigo(), this.codigoLabExterno);
                    // Blank or non-numeric lab deadline and price are saved as 0 and 0.0 rather
                    // than rejected.
                    Integer prazoLabExt = Funcoes.isNumeric(txtPrazoLab.getText()) ? Integer.parseInt(txtPrazoLab.getText()) : 0;
                    Double precoLabExt = Funcoes.isNumeric(txtPrecoLab.getText()) ? Double.parseDouble(txtPrecoLab.getText()) : new Double("0");
                    // Checked before any write. When the exam is recorded as split from another,
                    // nothing is inserted and the relationship label keeps its old text.
                    boolean temRelacionamento = verificaRelacionamentoDesm(exaMat);

                    RelacionamentoLabExterno.buscaModelo(exaMat, metodoPadrao);

                    if (temRelacionamento) {
                        // Insert first, then the label, then the mandatory-field update. The
                        // statements are archived through Conexao.arquivaSQL only after all of
                        // these succeed.
                        RelacionamentoLabExterno.insereExameMatLabExterno(exaMat, c.getXML(), prazoLabExt, precoLabExt,
                                examePadrao, metodoPadrao, this.codigoLabExterno);
                        lblExameRelacionado.setText(descricaoSelecionado);
                        new ExameMatColetaService().atualizaCamposObrigatoriosExameMaterial(exaMat, ParametrosGerais.getCopiaExame(),
                                exigirAltura, exigirPeso, exigirTempoDiurese, exigirJejum, exigirDUM, exigirMedicamento);
                        Conexao.arquivaSQL();
                    }
                } catch (SQLException e) {
                    ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                }
            }
        }
    }

    /**
     * Turns a value into an SQL string literal. Null becomes the bare keyword null; otherwise each
     * single quote is doubled, e.g. a'b becomes 'a''b'.
     */
    private static String literalSQL(String valor) {

        if (valor == null) {
            return "null";
        }
        return "'" + valor.replace("'", "''") + "'";
    }

    /**
     * Returns true when the exam may be changed, which is when no split record exists or its
     * exa_codigo is empty. It returns false after warning with the source exam code. Only the
     * first row is examined.
     */
    private boolean verificaRelacionamentoDesm(ExameMatColetaBean exaMat) {

        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        ResultSet res;
        String exame = exaMat.getExame().getCodigo();

        sql.append("select exa_codigo from examematcoletalabextdesm");
        sql.append(" where exa_kodigo = ?");

        try {
            PreparedStatement ps = st.getConnection().prepareStatement(sql.toString());
            ps.setString(1, exame);
            res = ps.executeQuery();
            if (!res.next()) {
                return true;
            }
            String tmp = res.getString("exa_codigo");
            if (Funcoes.textoVazio(tmp)) {
                return true;
            }
            Funcoes.mensagem(Laboratorio.getInstancia(),
                    "O registro não pode ser alterado pois é desmembrado do exame " + tmp.toString() + ".", Funcoes.MENSAGEM_AVISO);
            return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Empty field clears the description. On a lookup error the label is left as it was. An
     * unknown code shows "Não cadastrado" and requests focus back on the field, which also runs on
     * every focus loss.
     */
    private void buscaPrazo() {

        if (Funcoes.textoVazio(txtPrazo)) {
            lblDescPrazo.setText("");
            return;
        }
        try {
            this.prazo = ((PrazoEntregaVO) new PrazoEntregaService().getVO(Variaveis.filialPadrao, txtPrazo.getText()));
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do prazo de entrega.\n"
                    + e.getMessage(), e.getStackTrace());
            return;
        }

        if (this.prazo != null) {
            lblDescPrazo.setText(this.prazo.getDescricao());
        } else {
            lblDescPrazo.setText("Não cadastrado");
            txtPrazo.requestFocus();
        }
    }

    /**
     * Same flow as buscaPrazo, for the sector code in the default branch.
     */
    private void buscaSetor() {

        if (Funcoes.textoVazio(txtSetor)) {
            lblDescSetor.setText("");
            return;
        }

        try {
            this.setor = (SetorVO) new SetorService().getVO(Variaveis.filialPadrao, txtSetor.getText());
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados do setor.\n"
                    + e.getMessage(), e.getStackTrace());
            return;
        }

        if (this.setor != null) {
            lblDescSetor.setText(this.setor.getDescricao());
        } else {
            lblDescSetor.setText("Não cadastrado");
            txtSetor.requestFocus();
        }
    }

    /**
     * resultado is the row picked in a search dialog, with null meaning nothing was chosen.
     * camposBanco holds the code key first and the description key second, and both keys must be
     * present in the row.
     */
    private void buscaDados(TTextField text, JLabel lbl, Hashtable resultado, String[] camposBanco) {

        if (resultado != null) {
            text.setText(resultado.get(camposBanco[0]).toString());
            lbl.setText(resultado.get(camposBanco[1]).toString());
        }
    }

    @Override
    @Deprecated
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {

        if (e.getSource() == txtSetor) {
            this.buscaSetor();
        } else if (e.getSource() == txtPrazo) {
            this.buscaPrazo();
        }
    }

    @Override
    @Deprecated
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {

        // Unlike the buttons, the F2 path does not clear the description before searching, so a
        // cancelled search leaves the old one visible.
        Object o = e.getSource();
        // F2 in a code field opens the same search as its button.
        if (o == txtPrazo && e.getKeyCode() == KeyEvent.VK_F2) {
            buscaDados(txtPrazo, lblDescPrazo, Pesquisas.prazoEntrega(this, true),
                    new String[]{"prz_codigo", "prz_descricao"});
        } else if (o == txtSetor && e.getKeyCode() == KeyEvent.VK_F2) {
            buscaDados(txtSetor, lblDescSetor, Pesquisas.setor(this, true),
                    new String[]{"set_codigo", "set_descricao"});
        }
    }

    @Override
    @Deprecated
    public void keyReleased(KeyEvent e) {
    }

    @Override
    protected boolean acaoOk() {

        // Returning false keeps the dialog open (see actionPerformed). The XML written here uses
        // the tags that preencheCampos reads.
        if (validaCampos()) {
            XMLStringBuilder xml = new XMLStringBuilder();
            xml.escrever("setor", txtSetor.getText());
            xml.escrever("prazoEntrega", txtPrazo.getText());
            this.xml = xml.toString();
            return true;
        }
        return false;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: sector, then deadline, then the
     * default-and-blocked conflict. Focus moves to the field that failed.
     */
    private boolean validaCampos() {
        if (Funcoes.textoVazio(txtSetor.getText())) {
            Funcoes.mensagem(this, "Setor não selecionado", Funcoes.MENSAGEM_AVISO);
            txtSetor.requestFocus();
            return false;
        } else if (Funcoes.textoVazio(txtPrazo.getText())) {
            Funcoes.mensagem(this, "Prazo não selecionado", Funcoes.MENSAGEM_AVISO);
            txtPrazo.requestFocus();
            return false;
        } else if (checkPadrao.isSelected() && checkBloqueado.isSelected()) {
            Funcoes.mensagem(this, "Laboratório externo não pode ser marcado como padrão e bloqueado ao mesmo tempo", Funcoes.MENSAGEM_AVISO);
            this.checkPadrao.requestFocus();
            return false;

        }
        return true;
    }

    /**
     * setor, prazo, bloqueado and padrao must be non-null, since they are converted with toString
     * or unboxed. Sector and deadline descriptions are looked up at once. The exam, material, lab,
     * method and protocol are stored only for configurarProtocolo. Null lab deadline or price
     * leaves its field as it was.
     */
    public void setDados(String relacionado, String exame, Integer setor, Integer prazo, Integer prazoLab, String precoLab, Boolean bloqueado, Boolean padrao, Integer metodo, String codigoLabExterno, String material, Protocolo protocolo) {

        txtSetor.setText(setor.toString());
        buscaSetor();
        txtPrazo.setText(prazo.toString());
        buscaPrazo();
        this.metodoPadrao = metodo;
        this.codigoLabExterno = codigoLabExterno;
        this.material = material;
        this.protocolo = protocolo;
        this.exame = exame;
        lblExameRelacionado.setText(relacionado);
        if (prazoLab != null) {
            txtPrazoLab.setText(prazoLab.toString());
        }
        if (precoLab != null) {
            // The price is cleaned with limpaDecimal, parsed, and reformatted through
            // formataDecimal with 4 before it is shown.
            txtPrecoLab.setText(Funcoes.formataDecimal(Double.parseDouble(Funcoes.limpaDecimal(precoLab)), 4));
        }

        this.checkPadrao.setSelected(padrao);
        this.checkBloqueado.setSelected(bloqueado);
    }

    /**
     * Builds a new value from the field text, which must be an integer, and from the label. A
     * failed lookup therefore yields the description "Não cadastrado".
     */
    public SetorVO getSetor() {
        SetorVO setor = new SetorVO();
        setor.setCodigo(Integer.parseInt(txtSetor.getText()));
        setor.setDescricao(lblDescSetor.getText());
        return setor;
    }

    /**
     * Same as getSetor: integer code from the field, description copied from the label.
     */
    public PrazoEntregaVO getPrazo() {

        PrazoEntregaVO prazo = new PrazoEntregaVO();
        prazo.setCodigo(Integer.parseInt(txtPrazo.getText()));
        prazo.setDescricao(lblDescPrazo.getText());

        return prazo;
    }

    /**
     * Null when blank; otherwise the text must parse as an integer.
     */
    public Integer getPrazoLabExterno() {
        if (Funcoes.textoVazio(txtPrazoLab)) {
            return null;
        }
        return Integer.parseInt(txtPrazoLab.getText());
    }

    /**
     * Returns the raw field text as shown, not a parsed number, or null when blank.
     */
    public String getPrecoLabExterno() {
        if (Funcoes.textoVazio(txtPrecoLab)) {
            return null;
        }
        return txtPrecoLab.getText();
    }

    public boolean getPadrao() {
        return checkPadrao.isSelected();
    }

    public boolean getBloqueado() {
        return checkBloqueado.isSelected();
    }

    public String getXML() {

        return xmlSelecionado;
    }

    public void abrirRelacionamento(boolean isAbrir) {

        this.isAbrir = isAbrir;
    }
}

/*
 * Swing form that registers exam situations in the situacao table for the current branch
 * (Variaveis.filialPadrao). It holds a code, a description, an inactive flag, an export code and
 * four TISS billing codes chosen from enum combos. The inherited status drives the flow: novo sets
 * 2, editar sets 3, and cancelling, deleting or saving returns to 1. After each status change
 * controlaCampos must run so that field enabling matches the status. When the code field loses
 * focus, the row is loaded into the fields. salvar and excluir build a SalvaDados command and pass
 * it to DBUtil.gravaAutoCopia, then call Conexao.arquivaSQL on success or Conexao.anulaSQL on
 * failure.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.cadastro.util.situacao.CoberturaEspecial;
import evtevex.laboratorio.cadastro.util.situacao.SaudeOcupacional;
import evtevex.laboratorio.cadastro.util.situacao.TipoAtendimento;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.RegimeAtendimento;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Cadastro de situaçoes para exames
 */
public class Situacao extends FrmCadPadrao {

    private JLabel labelCodigo;
    private TTextField textCodigo;
    private TTextField textDescricao;
    private JLabel labelDescricao;
    private JLabel labelExportacao = new JLabel("Cód. Exportação:");
    /**
     * Integer-only field, two columns wide. salvar stores its text wrapped as <soc>text</soc> in
     * sit_xmlintegracao, and loading reads it back with StringUtil.getValor using the key "soc".
     */
    private TTextField textExportacao = new TTextField(2, TTextField.INTEIRO);
    private JCheckBox checkInativo = new JCheckBox("Inativo");

	//CAMPOS CADASTRO TISS
    private JComboBox comboTipoAtendimento = new JComboBox(TipoAtendimento.values());
    /**
     * Each combo is filled with every constant of its enum. limparCampos and loading always give
     * tipo and regime a default, while saude ocupacional and cobertura especial may stay blank
     * (null selection).
     */
    private JComboBox comboRegimeAtendimento = new JComboBox(RegimeAtendimento.values());
    private JComboBox comboSaudeOcupacional = new JComboBox(SaudeOcupacional.values());
    private JComboBox comboCoberturaEspecial = new JComboBox(CoberturaEspecial.values());


    /**
     * Code of the last record saved, set in salvar after gravaAutoCopia returns and handed to the
     * search caller through getRetornoParaPesquisa; it is empty until then.
     */
    private String retornoParaPesquisa = "";

    /**
     * Any exception from jbInit is shown through ErrorLogger instead of being thrown, so the form
     * is still constructed even if the layout is incomplete.
     */
    public Situacao() {
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Situacao");
        }

        // Runs after jbInit so the upper-case setting from ParametrosGerais reaches every
        // component added there.
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
    }

    public void jbInit() throws Exception {
        this.setName("Situacao");

        labelCodigo = new JLabel("Código:");
        textCodigo = new TTextField(5, TTextField.INTEIRO);
        textCodigo.setName("textCodigo");
        textDescricao = new TTextField(80);
        textDescricao.setName("textDescricao");
        labelDescricao = new JLabel("Descrição:");

        this.setLabelDescricao("Cadastro de situações para exames");

        this.setLabelFormulario("Cadastro de situações");
        this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_situacao.jpg"));

        painelCentral.setLayout(new GridBagLayout());

        labelCodigo.setDisplayedMnemonic('C');
        labelCodigo.setLabelFor(textCodigo);

        labelDescricao.setDisplayedMnemonic('r');
        labelDescricao.setLabelFor(textDescricao);

        textCodigo.setText("");
        textCodigo.setPreferredSize(new Dimension(70, 20));
        textCodigo.setMinimumSize(new Dimension(70, 20));

        textExportacao.setName("textExportacao");
        textExportacao.setPreferredSize(new Dimension(70, 20));
        textExportacao.setMinimumSize(new Dimension(70, 20));

        textDescricao.setText("");
        labelDescricao.setLabelFor(textDescricao);
        labelDescricao.setDisplayedMnemonic('R');

        // One constraints object is reused for every cell, and each row changes only what it
        // needs. Settings therefore carry over: the 20-pixel top inset and gridwidth 2 set for the
        // billing panel also apply to the padding label below it.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;

        painelCentral.add(labelCodigo, c);

        Dimension tamanhoTela = Toolkit.getDefaultToolkit().getScreenSize();
        // The horizontal gap equals the screen width, so the inactive checkbox is set apart from
        // the code field by the full width of the screen.
        JPanel painelAux = new JPanel(new BorderLayout((int) tamanhoTela.getWidth(), 0));
        painelAux.add(textCodigo, BorderLayout.BEFORE_LINE_BEGINS);
        painelAux.add(checkInativo, BorderLayout.AFTER_LINE_ENDS);

        c.gridx++;
        painelCentral.add(painelAux, c);

        c.gridy++;
        c.gridx = 0;
        painelCentral.add(labelDescricao, c);

        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        painelCentral.add(textDescricao, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        painelCentral.add(labelExportacao, c);

        c.gridx++;
        painelCentral.add(textExportacao, c);
        
        JPanel painelFaturamento = construirPainelFaturamento();
        
        c.gridy++;
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 2;
        c.insets = new Insets(20, 0, 0, 0);
        // The TISS panel spans both columns, fills horizontally, and sits 20 pixels below the
        // export row.
        painelCentral.add(painelFaturamento, c);
        
        
        c.gridy++;
        c.weighty = 1;
        // weighty 1 lets this empty label absorb the extra vertical space, so the real rows stay
        // packed at the top of painelCentral.
        painelCentral.add(new JLabel(), c); //PADDING 

        // This is the only place a record is loaded. editar and pesquisar just put a code into the
        // field, and the form fills in when focus leaves it.
        textCodigo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Blank or non-numeric text does nothing, so the fields keep whatever limparCampos
                // or earlier input left.
                if (textCodigo.getText().trim().length() > 0 && Funcoes.isNumeric(textCodigo.getText().trim())) {
                    Statement st = Conexao.getStatement();
                    try {
                        if (st != null) {
                            StringBuffer buf = new StringBuffer("select sit_codigo, sit_descricao, sit_xmlintegracao, sit_inativo, ");
                            buf.append(" sit_tipoatendimento, sit_regimeatendimento, sit_idcoberturaespecial, sit_saudeocupacional ");
                            buf.append(" from situacao where fil_codigo = ").append(Variaveis.filialPadrao);
                            buf.append(" and sit_codigo = ").append(textCodigo.getText());

                            ResultSet rs = Conexao.executeQuery(st, buf.toString());

                            // When the branch and code match a row, every field is filled from it.
                            // When nothing matches, the user is told, the status drops to 1 and
                            // controlaCampos disables all fields.
                            if (rs.next()) {
                                textDescricao.setText(rs.getString("sit_descricao"));
                                checkInativo.setSelected(rs.getBoolean("sit_inativo"));

                                // A null, empty or unrecognised tipo de atendimento code falls
                                // back to EXAME_AMBULATORIAL, so this combo always ends with a
                                // selection and salvar can read its code.
                                String tipoAtendimento = rs.getString("sit_tipoatendimento");
                                if (!Funcoes.textoVazio(tipoAtendimento)) {
                                    TipoAtendimento tipoAtendimentoAux = TipoAtendimento.getTipoAtendimento(tipoAtendimento);
                                    if (tipoAtendimentoAux != null) {
                                        comboTipoAtendimento.setSelectedItem(tipoAtendimentoAux);
                                    }
                                    else {
                                        comboTipoAtendimento.setSelectedItem(TipoAtendimento.EXAME_AMBULATORIAL);
                                    }
                                } 
                                else {
                                    comboTipoAtendimento.setSelectedItem(TipoAtendimento.EXAME_AMBULATORIAL);
                                }

                                // The combo is cleared first so that a value from a previously
                                // loaded record does not remain when this row has no occupational
                                // health code or an unknown one.
                                comboSaudeOcupacional.setSelectedItem(null); //LIMPANDO O COMBO
                                String codSaudeOcupacional = rs.getString("sit_saudeocupacional");
                                if (!Funcoes.textoVazio(codSaudeOcupacional)) {
                                    SaudeOcupacional  so = SaudeOcupacional.getSaudeOcupacionalPorCodigo(codSaudeOcupacional);
                                    if (so != null) {
                                        comboSaudeOcupacional.setSelectedItem(so);
                                    }
                                }

                                String codRegimeAtendimento = rs.getString("sit_regimeatendimento");
                                // The default is set before the lookup so that a blank column
                                // leaves AMBULATORIAL selected.
                                comboRegimeAtendimento.setSelectedItem(RegimeAtendimento.AMBULATORIAL); //VALOR PADRÃO
                                if (!Funcoes.textoVazio(codRegimeAtendimento)) {
                                    RegimeAtendimento ra = RegimeAtendimento.getRegimeAtendimentoPorCodigo(codRegimeAtendimento);
                                    comboRegimeAtendimento.setSelectedItem(ra);
                                }

                                String codCoberturaEspecial = rs.getString("sit_idcoberturaespecial");
                                comboCoberturaEspecial.setSelectedItem(null);
                                if (!Funcoes.textoVazio(codCoberturaEspecial)) {
                                    CoberturaEspecial ce  = CoberturaEspecial.getCoberturaEspecialPorCodigo(codCoberturaEspecial);
                                    if (ce != null) {
                                        comboCoberturaEspecial.setSelectedItem(ce);
                                    }
                                }

                                // The export field is only written when the column has text.
                                // Otherwise it keeps the empty value that limparCampos set before
                                // pesquisar.
                                if (rs.getString("sit_xmlintegracao") != null &&
                                        !Funcoes.textoVazio(rs.getString("sit_xmlintegracao"))) {
                                    textExportacao.setText(StringUtil.getValor(rs.getString("sit_xmlintegracao"), "soc"));
                                }

                                // The code is locked once a record is loaded, so the key that
                                // salvar uses for the UPDATE matches the row that was shown.
                                textCodigo.setEnabled(false);
                            } else {
                                Funcoes.mensagem(Situacao.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
                                setStatus(1);
                                controlaCampos();
                            }
                        }

                        if (st != null) {
                            st.close();
                        }
                    } catch (SQLException sqlex) {
                        ErrorLogger.mostraMensagem(Situacao.this, sqlex.getMessage(), sqlex.getStackTrace(), "Situacao");
                    }
                }
            }
        });

        controlaCampos();
    }
    
    /**
     * Builds the titled TISS panel as two rows, each laid out as label, combo, stretchable
     * padding, label, combo. All combos share one size and one component name each.
     */
    private JPanel construirPainelFaturamento() {
        JPanel painelFaturamento = ComponenteFactory.novoJPanel(new GridBagLayout(), 
                new TitledBorder("Faturamento Eletrônico padrão TISS"));
       
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        
        // All four combos share this 170x20 preferred and minimum size, so both rows line up in
        // the same grid columns.
        Dimension medidaPadraoCombo = new Dimension(170, 20);
        comboTipoAtendimento.setPreferredSize(medidaPadraoCombo);
        comboTipoAtendimento.setMinimumSize(medidaPadraoCombo);
        comboTipoAtendimento.setName("comboTipoAtendimento");
        
        comboSaudeOcupacional.setPreferredSize(medidaPadraoCombo);
        comboSaudeOcupacional.setMinimumSize(medidaPadraoCombo);
        comboSaudeOcupacional.setName("comboSaudeOcupacional");
        // Occupational health and special coverage start blank. Tipo and regime keep the combo's
        // first item until limparCampos sets their defaults.
        comboSaudeOcupacional.setSelectedItem(null);
        
        comboRegimeAtendimento.setPreferredSize(medidaPadraoCombo);
        comboRegimeAtendimento.setMinimumSize(medidaPadraoCombo);
        comboRegimeAtendimento.setName("comboRegimeAtendimento");

        comboCoberturaEspecial.setPreferredSize(medidaPadraoCombo);
        comboCoberturaEspecial.setMinimumSize(medidaPadraoCombo);
        comboCoberturaEspecial.setName("comboCoberturaEspecial");
        comboCoberturaEspecial.setSelectedItem(null);
        
        c.insets = new Insets(10, 10, 0, 0);
        painelFaturamento.add(new JLabel("Tipo de Atendimento: "), c);

        c.gridx++;
        c.insets = new Insets(10, 0, 0, 0);
        painelFaturamento.add(comboTipoAtendimento, c);

        // Padding columns with weightx 1 take up the spare width, pushing the second label/combo
        // pair of each row toward the right border.
        c.gridx++;
        c.weightx = 1;
        painelFaturamento.add(new JLabel(""), c); //PADDING 

        c.gridx++;
        c.weightx = 0;
        painelFaturamento.add(new JLabel("Cód. Saúde Ocupacional: "), c);

        c.gridx++;
        c.insets = new Insets(10, 0, 0, 10);
        painelFaturamento.add(comboSaudeOcupacional, c);
        
        c.gridy++;
        // The second row repeats the first row's columns, with a 2-pixel top inset and a 10-pixel
        // bottom inset to close the border.
        c.gridx = 0;
        c.insets = new Insets(2, 10, 10, 0);
        painelFaturamento.add(new JLabel("Cód. Regime Atendimento: "), c);

        c.gridx++;
        c.insets = new Insets(2, 0, 10, 0);
        painelFaturamento.add(comboRegimeAtendimento, c);

        c.gridx++;
        c.weightx = 1;
        painelFaturamento.add(new JLabel(""), c); //PADDING
    
        c.gridx++;
        c.weightx = 0;
        painelFaturamento.add(new JLabel("ID Cobertura Especial: "), c);

        c.gridx++;
        c.insets = new Insets(2, 0, 10, 10);
        painelFaturamento.add(comboCoberturaEspecial, c);
        
        return painelFaturamento;
    }
    

    @Override
    public void defineAcessos() {
        //ATUALIZA AS PERMISSOES DE ACESSO
        this.setModuloAcesso(getModuloAcesso());

        //ATUALIZA PERMISSOES DE ACESSO
        this.setModuloInsere(Long.parseLong("0101900201"));
        // Insert, edit and delete permission codes are registered separately from the module code
        // that getModuloAcesso returns.
        this.setModuloEdita(Long.parseLong("0101900202"));
        this.setModuloApaga(Long.parseLong("0101900203"));
    }

    /**
     * Opens the situation search dialog over the top-level window. On a selection it writes
     * sit_codigo into the code field; the record is not read here. Returns false when the dialog
     * gives back null.
     */
    private boolean pesquisar() {
        Hashtable resultado = Pesquisas.situacao(this.getTopLevelAncestor(), false, true);

        boolean retorno = (resultado != null);

        if (retorno) {
            textCodigo.setText(resultado.get("sit_codigo").toString());
        }

        // Focus is requested whether or not a record was chosen, so the later focus loss on the
        // code field is what triggers the load.
        textCodigo.requestFocus();

        return retorno;
    }

    @Override
    public void cancelar() {
        // Fields are cleared and the form returns to status 1 only when the user confirms;
        // answering No keeps the current input.
        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
    }

    @Override
    public void editar() {
        // Clearing first means the focus-loss load starts from default combo values, so columns
        // missing in the row do not inherit values from the previous record.
        limparCampos();

        if (pesquisar()) {
            // Status 3 enables the code field. grabFocus puts the caret there, so leaving the
            // field loads the chosen record.
            setStatus(3);
            controlaCampos();
            textCodigo.grabFocus();
        }
    }

    @Override
    public void excluir() {
        limparCampos();
        // textCodigo, filled by pesquisar, supplies the key for the DELETE. The status returns to
        // 1 before the command runs.
        if (pesquisar()) {
            if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                setStatus(1);
                controlaCampos();

                try {

                    Statement statement = Conexao.getStatement();
                    if (statement != null) {
                        // DELETE with only the key fields fil_codigo and sit_codigo identifies the
                        // row.
                        SalvaDados salvar = new SalvaDados("situacao", SalvaDados.DELETE);
                        salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                        salvar.adicionaCampo("sit_codigo", 2, false, true, textCodigo.getText());
                        // The copy flag from ParametrosGerais and the fil_codigo column are passed
                        // along with the command, so gravaAutoCopia decides whether the delete
                        // also reaches other branches.
                        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaSituacao());
                        Conexao.arquivaSQL();
                    }

                } catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Situacao");
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Runs whether the delete was confirmed, declined or failed, so the form always ends
        // empty.
        limparCampos();
    }

    @Override
    public void fechar() {
        // At status 1 the form hides at once. In any other status it hides only if the user
        // answers Yes to the confirmation.
        if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            this.setVisible(false);
        }
    }

    @Override
    public void novo() {
        // Status 2 keeps the code field disabled because salvar takes the new code from a
        // sequence. Focus goes straight to the description.
        limparCampos();
        setStatus(2);
        controlaCampos();
        textDescricao.grabFocus();
    }

    @Override
    public void salvar() {
        // Nothing is written unless validaCampos passes, and no work is done when Conexao returns
        // no statement.
        if (validaCampos()) {
            Statement statement = Conexao.getStatement();

            if (statement != null) {
                try {

                    String codigo = textCodigo.getText();
                    if (getStatus() == 2) {
                        // Only new records take their code from DBUtil.getSequencia for the
                        // situacao table. In status 3 the loaded, locked code is reused.
                        codigo = DBUtil.getSequencia(statement, "situacao", true);
                    }

                    SalvaDados salvar = new SalvaDados("situacao", getStatus() == 2 ? SalvaDados.INSERT : SalvaDados.UPDATE);
                    // Automatic quoting is turned off, so every string value here is passed
                    // already escaped through getTextDBEscape or StringUtil.textoDBEscape.
                    salvar.setAdicionarAspasSimplesString(false);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("sit_codigo", 2, false, true, codigo);
                    salvar.adicionaCampo("sit_descricao", 0, true, false, textDescricao.getTextDBEscape());
                    salvar.adicionaCampo("sit_inativo", 4, true, false, checkInativo.isSelected());

                    TipoAtendimento tipoAtendimento = (TipoAtendimento) comboTipoAtendimento.getSelectedItem();
                    salvar.adicionaCampo("sit_tipoatendimento",
                            0, false, false, StringUtil.textoDBEscape(tipoAtendimento.getCodigo()));

                    SaudeOcupacional saudeOcupacional = (SaudeOcupacional) comboSaudeOcupacional.getSelectedItem();
                    // The optional combos add no field when nothing is selected, so the command
                    // carries no value at all for those columns.
                    if (saudeOcupacional != null) {
                        salvar.adicionaCampo("sit_saudeocupacional", 0, true, false,
                            StringUtil.textoDBEscape(saudeOcupacional.getCodigo()));
                    }

                    RegimeAtendimento regimeAtendimento = (RegimeAtendimento) comboRegimeAtendimento.getSelectedItem();
                    if (regimeAtendimento != null) {
                        salvar.adicionaCampo("sit_regimeatendimento", 0, true, false,
                                StringUtil.textoDBEscape(regimeAtendimento.getCodigo()));
                    }

                    CoberturaEspecial coberturaEspecial = (CoberturaEspecial) comboCoberturaEspecial.getSelectedItem();
                    if (coberturaEspecial != null) {
                        salvar.adicionaCampo("sit_idcoberturaespecial", 0, true, false,
                                StringUtil.textoDBEscape(coberturaEspecial.getCodigo()));
                    }

                    if (!Funcoes.textoVazio(textExportacao)) {
                        // Example: an export code of 7 is stored as <soc>7</soc>, the form that
                        // loading unpacks with the key "soc".
                        salvar.adicionaCampo("sit_xmlintegracao", 0, true, false, StringUtil.textoDBEscape("<soc>" + textExportacao.getText() + "</soc>"));
                    }

                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo",
                                ParametrosGerais.getCopiaSituacao(), "situacao", Integer.parseInt(codigo));

                    retornoParaPesquisa = codigo;

                    Conexao.arquivaSQL();
                } catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Situacao");
                    } catch (Exception e) {
                    }
                }

                // The form is cleared and returned to status 1 after a caught failure as well as
                // after success, so typed input is not kept for a retry.
                limparCampos();
                setStatus(1);
                controlaCampos();
            }
        }
    }

    /**
     * The code field is enabled only in status 3, where the user types the code to load. All other
     * fields are enabled in status 2 or 3. Status 1, or any other value, disables everything.
     */
    private void controlaCampos() {
        textCodigo.setEnabled(getStatus() == 3);
        textDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
        textExportacao.setEnabled(getStatus() == 3 || getStatus() == 2);
        checkInativo.setEnabled(getStatus() == 3 || getStatus() == 2);
        comboTipoAtendimento.setEnabled(getStatus() == 3 || getStatus() == 2);
        comboSaudeOcupacional.setEnabled(getStatus() == 3 || getStatus() == 2);
        comboRegimeAtendimento.setEnabled(getStatus() == 3 || getStatus() == 2);
        comboCoberturaEspecial.setEnabled(getStatus() == 3 || getStatus() == 2);
    }

    /**
     * The defaults here match the ones the focus-loss load uses for missing columns:
     * EXAME_AMBULATORIAL, AMBULATORIAL and two blank combos.
     */
    private void limparCampos() {
        textCodigo.clear();
        textDescricao.clear();
        textExportacao.clear();
        checkInativo.setSelected(false);
        comboTipoAtendimento.setSelectedItem(TipoAtendimento.EXAME_AMBULATORIAL);
        comboSaudeOcupacional.setSelectedItem(null);
        comboRegimeAtendimento.setSelectedItem(RegimeAtendimento.AMBULATORIAL);
        comboCoberturaEspecial.setSelectedItem(null);
    }

    @Override
    public boolean validaCampos() {

        // The code is checked only in status 3, because in status 2 salvar generates it and the
        // field stays empty.
        if (getStatus() == 3) {
            if (textCodigo.getText().trim().length() == 0) {
                Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
                textCodigo.grabFocus();
                return false;
            }
            // This runs only after the blank check above has passed, so in practice only the
            // numeric test can fail here.
            if (textCodigo.getText().trim().length() > 0 && !Funcoes.isNumeric(textCodigo.getText())) {
                Funcoes.mensagem(this, "Campo código com valor incorreto", Funcoes.MENSAGEM_ERRO);
                textCodigo.selectAll();
                textCodigo.grabFocus();
                return false;
            }
        }

        // The description is required in every status. The first failing check selects and focuses
        // its field and stops validation.
        if (textDescricao.getText().trim().length() == 0) {
            Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
            textDescricao.selectAll();
            textDescricao.grabFocus();
            return false;
        }

        return true;
    }

    public static long getModuloAcesso() {
        // Static, so other code can check access to this module without building the form.
        // defineAcessos uses it too.
        return Long.parseLong("0101900200");
    }

    @Override
    public String getRetornoParaPesquisa() {
        // Pairs with getCampoRetornoParaPesquisa: the search caller receives the last saved code
        // as the value of the sit_codigo column.
        return retornoParaPesquisa;
    }

    @Override
    public String getCampoRetornoParaPesquisa() {
        return "sit_codigo";
    }
}

/*
 * Swing form that creates, edits and deletes rows of the agencia table for the branch in
 * Variaveis.filialPadrao, each row linked to a row of banco. FrmCadPadrao supplies the status
 * value, the central panel and the actions overridden here. novo sets status 2, editar sets 3, and
 * salvar, cancelar and a successful delete return to 1; the inputs are enabled only under 2 or 3.
 * Leaving the code field loads the agency and its bank, and leaving the bank code field loads the
 * bank name. salvar runs validaCampos first, then writes through SalvaDados and
 * DBUtil.gravaAutoCopia, and finally calls Conexao.arquivaSQL, or Conexao.anulaSQL if the write
 * fails.
 */
package evtevex.laboratorio.financeiro.contas;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Agencia extends FrmCadPadrao {

    private JLabel labelCodigo;
    private TTextField txtCodigo;
    private TTextField txtDescricao;
    private JLabel labelDescricao;
    private JLabel labelBanco;
    private TTextField txtCodigoBanco;
    private JButton buttonBuscaBanco;
    private TTextField txtDescricaoBanco;
    /**
     * Code of the last agency written by salvar, handed out through getRetornoParaPesquisa; it
     * stays empty until a save gets past gravaAutoCopia.
     */
    private String retornoParaPesquisa = "";

    /**
     * Construtor da classe.
     */
    public Agencia () {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ErrorLogger.mostraMensagem (null,
                                        ex.getMessage (), ex.getStackTrace (), "Agencia");
        }
        // Runs after jbInit, so the upper-case setting reaches the fields jbInit created; it runs
        // even when jbInit failed part way and only logged the error.
        Funcoes.defineUpperCase (this, ParametrosGerais.getUpperCase ());
    }

    /**
     * Adiciona os componentes ao painel central.
     * @throws Exception
     */
    public void jbInit () throws Exception {
        this.setName ("Agencia");
        labelCodigo = new JLabel ();
        txtCodigo = new TTextField (10);
        txtCodigo.setName ("txtCodigo");
        txtDescricao = new TTextField (100);
        txtDescricao.setName ("txtDescricao");
        labelDescricao = new JLabel ();
        labelBanco = new JLabel ();
        txtCodigoBanco = new TTextField (5, TTextField.INTEIRO);
        txtCodigoBanco.setName ("txtCodigoBanco");
        buttonBuscaBanco = new JButton ();
        txtDescricaoBanco = new TTextField ();

        setLabelDescricao ("Cadastro de agências bancárias");
        setLabelFormulario ("Cadastro de agências");
        setIcone (ImagemUtils.carregaImagemEvtevex ("cadastros/agencia.jpg"));

        // Because setLabelFor links the label to the field, Alt+D moves focus straight into the
        // code field; Alt+R does the same for the description below.
        labelCodigo.setDisplayedMnemonic ('D');
        labelCodigo.setLabelFor (txtCodigo);
        labelCodigo.setText ("Código:");
        labelCodigo.setBounds (new Rectangle (7, 9, 55, 14));

        txtCodigo.setText ("");
        txtCodigo.setBounds (new Rectangle (72, 7, 69, 20));
        txtDescricao.setBounds (new Rectangle (72, 28, 400, 20));
        txtDescricao.setText ("");
        labelDescricao.setBounds (new Rectangle (7, 30, 63, 14));
        labelDescricao.setText ("Descrição:");
        labelDescricao.setLabelFor (txtDescricao);
        labelDescricao.setDisplayedMnemonic ('R');

        labelBanco.setBounds (new Rectangle (7, 51, 63, 14));
        txtCodigoBanco.setBounds (new Rectangle (72, 49, 69, 20));
        buttonBuscaBanco.setBounds (new Rectangle (142, 49, 20, 20));
        txtDescricaoBanco.setBounds (new Rectangle (163, 49, 309, 20));
        // The bank name is only ever written by the lookups, so the user can neither type into it
        // nor tab onto it; validaCampos reads its text to detect an unknown bank.
        txtDescricaoBanco.setEditable (false);
        txtDescricaoBanco.setFocusable (false);
        labelBanco.setText ("Banco:");

        Funcoes.imagemPesquisa (buttonBuscaBanco);
        buttonBuscaBanco.setMargin (new Insets (2, 2, 2, 2));
        // A non-focusable button does not take keyboard focus when clicked, so the field being
        // edited keeps it.
        buttonBuscaBanco.setFocusable (false);

        // Called before the fields are added, so the inputs start enabled or disabled to match
        // whatever status the base form holds.
        controlaCampos ();

        painelCentral.add (labelCodigo, null);
        painelCentral.add (labelDescricao, null);
        painelCentral.add (txtCodigo, null);
        painelCentral.add (txtDescricao, null);
        painelCentral.add (labelBanco, null);
        painelCentral.add (txtCodigoBanco, null);
        painelCentral.add (buttonBuscaBanco, null);
        painelCentral.add (txtDescricaoBanco, null);

        buttonBuscaBanco.addActionListener (new ActionListener () {

            public void actionPerformed (ActionEvent e) {
                buscaBanco ();
            }
        });

        txtCodigo.addFocusListener (new FocusAdapter () {

            public void focusLost (FocusEvent e) {
                // A blank code skips the lookup, so tabbing out of an empty field neither queries
                // nor changes the status.
                if (txtCodigo.getText ().trim ().length () > 0) {
                    Statement st = getStatement ();
                    ResultSet rs;
                    try {
                        if (st != null) {
                            // The left join still returns an agency whose bank row is missing,
                            // with null bank columns. upper on both sides makes the match
                            // case-insensitive, so typing "ab12" loads an agency stored as "AB12".
                            StringBuffer buf = new StringBuffer("select a.age_codigo, a.age_descricao, b.bac_codigo, b.bac_descricao ");
                            buf.append("from agencia a ");
                            buf.append("left join banco b on a.fil_codigo = b.fil_codigo and a.bac_codigo = b.bac_codigo ");
                            buf.append("where a.fil_codigo = ");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and upper(a.age_codigo) = upper('");
                            buf.append(txtCodigo.getTextDB());
                            buf.append("')");
                            rs = Conexao.executeQuery (st, buf.toString());
                            if ( (rs != null) && (rs.next ())) {
                                txtDescricao.setText (rs.getString ("age_descricao"));
                                txtCodigoBanco.setText (rs.getString ("bac_codigo"));
                                txtDescricaoBanco.setText(rs.getString ("bac_descricao"));
                                // A code typed under novo (status 2) that already exists turns the
                                // form into an edit of that record (status 3). The code field is
                                // then disabled so the key cannot change before salvar.
                                if (getStatus () == 2) {
                                    setStatus (3);
                                }
                                txtCodigo.setEnabled (false);
                            }
                            else
                            if (getStatus () == 3) {
                                Funcoes.mensagem (Agencia.this,
                                                  "Código não localizado, edição não permitida",
                                                  5);
                                setStatus (1);
                                controlaCampos ();
                            }
                        }
                        if (st != null) {
                            st.close ();
                        }
                    }
                    catch (SQLException sqlex) {
                        ErrorLogger.mostraMensagem (getTopLevelAncestor (),
                                                    sqlex.getMessage (), sqlex.getStackTrace (), "Agencia");
                    }
                }
            }
        });

        txtCodigoBanco.addFocusListener (new FocusAdapter () {

            public void focusLost (FocusEvent e) {
                // A blank bank code is ignored, leaving whatever bank name was already shown.
                if (txtCodigoBanco.getText ().trim ().length () > 0) {
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            PreparedStatement ps = st.getConnection ().prepareStatement ("select bac_descricao from banco where fil_codigo = " +
                                                                 Variaveis.filialPadrao + " and  bac_codigo = ?");
                            try {
                                // The trimmed code is bound as a NUMERIC parameter rather than
                                // placed in the SQL text.
                                ps.setObject (1, txtCodigoBanco.getText ().trim (), Types.NUMERIC);
                                ResultSet rs = ps.executeQuery ();
                                if (rs.next ()) {
                                    txtDescricaoBanco.setText (rs.getString ("bac_descricao"));
                                }
                                else {
                                    // validaCampos looks for this exact text. Example: code 999
                                    // with no banco row for the branch shows "Não cadastrado", and
                                    // salvar then stops with "Banco não localizado".
                                    txtDescricaoBanco.setText ("Não cadastrado");
                                }
                            }
                            finally {
                                ps.close ();
                            }
                        }
                        catch (SQLException sqlex) {
                            Funcoes.mensagem (Agencia.this,
                                    "Situação inesperada.\nMensagem apresentada:",
                                    5);
                            // A database error during the bank lookup abandons the edit: status 1
                            // and disabled inputs.
                            setStatus (1);
                            controlaCampos ();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void defineAcessos () {
        this.setModuloAcesso (getModuloAcesso ());
        this.setModuloInsere (Long.parseLong ("0600100201")); //Insere
        this.setModuloEdita (Long.parseLong ("0600100202")); //Edita
        this.setModuloApaga (Long.parseLong ("0600100203")); //Apaga
    }

    /**
     * Opens the agency search and returns true only when a row was chosen, copying just its code.
     * Focus goes to the code field so that leaving it later fires the focus-lost lookup, which
     * loads the other columns.
     */
    private boolean pesquisar () {
        Hashtable resultado = Pesquisas.agencia(this.getTopLevelAncestor(), false);
        boolean retorno = (resultado != null);
        if ( retorno ) {
            txtCodigo.setText ( resultado.get("age_codigo").toString () );
        }
        txtCodigo.requestFocus ();
        return retorno;
    }

    /**
     * Only a yes in the confirmation clears the inputs and returns to status 1; any other answer
     * leaves the form as it was.
     */
    public void cancelar () {
        if (Funcoes.mensagem (this,
                "As informações adicionadas serão perdidas.",
                Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limparCampos ();
            setStatus (1);
            controlaCampos ();
        }
    }

    /**
     * Clears first so values from a previous record never mix with the one picked; if the search
     * is cancelled the status does not change.
     */
    public void editar () {
        limparCampos ();
        if (pesquisar ()) {
            setStatus (3);
            controlaCampos ();
            txtCodigo.grabFocus ();
        }
    }

    /**
     * Deletes the agency whose code the search put in txtCodigo, matched by branch and code, only
     * after a row was chosen and the user confirmed. Status goes to 1 before the write, and the
     * inputs are cleared at the end whether or not anything was deleted.
     */
    public void excluir () {
        limparCampos ();
        if (pesquisar () &&
            Funcoes.mensagem (this,
                    "Deseja excluir o registro selecionado?",
                    Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            setStatus (1);
            controlaCampos ();
            try {
            	Statement statement = Conexao.getStatement();
                if (statement != null) {
                    SalvaDados salvar = new SalvaDados("agencia", SalvaDados.DELETE);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("age_codigo", 0, false, true, txtCodigo.getTextDB());
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaAgencia());
                    // Reached only when gravaAutoCopia returns without an exception; on failure
                    // anulaSQL runs instead, before the error is shown.
                    Conexao.arquivaSQL();
                }
            }
            catch (Exception ex) {
                // The inner catch discards any error from anulaSQL or from showing the message, so
                // excluir itself never throws.
                try {
                    Conexao.anulaSQL();
                    ErrorLogger.mostraMensagem(this,
                            ex.getMessage(), ex.getStackTrace(), "Agencia");
                } catch (Exception e) { }
            }
        }
        limparCampos ();
    }

    public void fechar () {
        // Status 1 hides the form at once; under any other status it hides only after a yes in the
        // dialog.
        if ( (getStatus () == 1) ||
             (Funcoes.mensagem (this,
                                "Deseja excluir o registro selecionado?",
                                Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
            setVisible (false);
        }
    }

    /**
     * Status 2 enables the inputs and turns on the duplicate-code check in validaCampos.
     */
    public void novo () {
        limparCampos ();
        setStatus (2);
        controlaCampos ();
        txtCodigo.grabFocus ();
    }

    /**
     * If validation fails or no statement is available, nothing is written and the inputs and
     * status stay as they were, so the user can correct them.
     */
    public void salvar () {
        if (validaCampos ()) {

            Statement statement = Conexao.getStatement();
            if (statement != null) {
                try {
                    // The SalvaDados mode is 0 under status 2, which novo sets, and 2 otherwise,
                    // which is status 3 from editar or from the code lookup.
                    SalvaDados salvar = new SalvaDados("agencia", (getStatus() == 2 ? 0 : 2));
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("age_codigo", 0, false, true, txtCodigo.getTextDB());
                    salvar.adicionaCampo("age_descricao", 0, true, false, txtDescricao.getTextDB());
                    salvar.adicionaCampo("bac_codigo", 2, false, false, txtCodigoBanco.getText());
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaAgencia());
                    // Only reached when gravaAutoCopia did not throw, so a failed write keeps the
                    // previous value.
                    retornoParaPesquisa = txtCodigo.getText ();
                    Conexao.arquivaSQL();
                }
                catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this,
                                ex.getMessage(), ex.getStackTrace(), "Agencia");
                    } catch (Exception e) { }
                }
                // Runs after a successful write and after a handled failure alike, so once a
                // statement was available the form always ends at status 1 with empty inputs.
                limparCampos ();
                setStatus (1);
                controlaCampos ();
            }
        }
    }

    /**
     * The bank name field is not listed; jbInit made it read-only, and it stays that way under
     * every status.
     */
    private void controlaCampos () {
        txtCodigo.setEnabled ( (getStatus () == 3) || (getStatus () == 2));
        txtDescricao.setEnabled ( (getStatus () == 3) || (getStatus () == 2));
        txtCodigoBanco.setEnabled ( (getStatus () == 3) || (getStatus () == 2));
        buttonBuscaBanco.setEnabled ( (getStatus () == 3) || (getStatus () == 2));

    }

    /**
     * Also clears the bank name, so a "Não cadastrado" from an earlier lookup cannot carry over to
     * the next record.
     */
    private void limparCampos () {
        txtCodigo.clear ();
        txtDescricao.clear ();
        txtCodigoBanco.clear();
        txtDescricaoBanco.clear();
    }

    /**
     * The checks run in order and stop at the first failure, which shows a message and takes the
     * focus: duplicate code (only under status 2), empty code, empty description, empty bank code,
     * then a bank whose lookup found no row.
     */
    public boolean validaCampos () {
        if (getStatus () == 2) {
            Statement st = Conexao.getStatement();
            try {
                ResultSet rs = null;
                try {
                    // Uses the same case-insensitive match as the code lookup, so a new "ab12" is
                    // refused when "AB12" already exists for the branch.
                    rs = Conexao.executeQuery (st,
                                               "select age_codigo from agencia where fil_codigo = " +
                                               Variaveis.filialPadrao + " and upper(age_codigo) = upper('" +
                                               txtCodigo.getTextDB ().trim () + "')");
                    if ( (rs != null) && !DBUtil.resultIsEmpty (rs)) {
                        Funcoes.mensagem (this, "Agência já cadastrada", Funcoes.MENSAGEM_ERRO);
                        txtCodigo.grabFocus ();
                        return false;
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            }
            catch (SQLException sqlex) {
                // Any SQL error in the duplicate check blocks the save and shows the driver's
                // message.
                Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:" + sqlex.getMessage(), Funcoes.MENSAGEM_ERRO);
                txtCodigo.grabFocus();
                return false;
            }
        }
        if (txtCodigo.getText ().trim ().length () == 0) {
            Funcoes.mensagem (this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
            txtCodigo.grabFocus ();
            return false;
        }
        else
        if (txtDescricao.getText ().trim ().length () == 0) {
            Funcoes.mensagem (this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
            txtDescricao.selectAll ();
            txtDescricao.grabFocus ();
            return false;
        }
        else
        if (Funcoes.textoVazio (txtCodigoBanco.getText ())) {
            Funcoes.mensagem (this, "Campo banco não informado", Funcoes.MENSAGEM_ERRO);
            txtCodigoBanco.selectAll ();
            txtCodigoBanco.grabFocus ();
            return false;
        }
        else
        if (!Funcoes.textoVazio (txtCodigoBanco.getText ()) && txtDescricaoBanco.getText ().equals ("Não cadastrado")) {
            Funcoes.mensagem (this, "Banco não localizado", Funcoes.MENSAGEM_ERRO);
            txtCodigoBanco.selectAll ();
            txtCodigoBanco.grabFocus ();
            return false;
        }
        return true;
    }

    /**
     * Retorna o código de acesso para o módulo em outras classes.
     * @return long
     */
    public static long getModuloAcesso() {
        // Parsed as a long, "0600100200" becomes 600100200.
        return Long.parseLong("0600100200");
    }

    /**
     * A row chosen in the bank search fills only the code. Focus then returns to the bank code
     * field, so leaving it triggers the lookup that fills the bank name.
     */
    private void buscaBanco() {
        Hashtable resultado = Pesquisas.banco(this.getTopLevelAncestor(), true);
        if ( resultado != null ) {
            txtCodigoBanco.setText ( resultado.get("bac_codigo").toString() );
        }
        txtCodigoBanco.requestFocus();
    }

    @Override
    public void pressioneiF2() {
        // F2 opens the bank search only while the bank code field has focus; anywhere else it does
        // nothing.
        if (txtCodigoBanco.hasFocus()) {
            buscaBanco();
        }
    }

    @Override
    public String getRetornoParaPesquisa() {
        return retornoParaPesquisa;
    }

    @Override
    public String getCampoRetornoParaPesquisa() {
        // Names the column that the value from getRetornoParaPesquisa belongs to.
        return "age_codigo";
    }

}

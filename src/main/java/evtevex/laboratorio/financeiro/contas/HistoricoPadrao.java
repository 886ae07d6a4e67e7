/*
 * Swing registration form for standard history entries of account postings, stored per branch in
 * the historicopadrao table and built on the FrmCadPadrao base. A status value drives the form: 1
 * is idle with every field locked, 2 is a new record (set by novo), and 3 is editing (set by
 * editar or by a code lookup). controlaCampos must run after each status change so the matching
 * fields are enabled. Records are loaded either through the search dialog in pesquisar or through
 * the code field's focus-lost lookup. They are written by salvar or removed by excluir, which
 * build a SalvaDados command, pass it to DBUtil.gravaAutoCopia, and then archive the SQL with
 * Conexao.arquivaSQL or undo it with Conexao.anulaSQL on failure.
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

import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class HistoricoPadrao extends FrmCadPadrao 
{
    private JLabel labelCodigo;
    private TTextField txtCodigo;
    private TTextField txtDescricao;
    private JLabel labelDescricao;
    private JCheckBox checkPermiteDescrever = new JCheckBox("Permite descrever");

    /**
     * Code of the last saved record, exposed with the column name from
     * getCampoRetornoParaPesquisa. It is set only after gravaAutoCopia returns without throwing
     * and stays empty until then.
     */
    private String retornoParaPesquisa = "";

    public HistoricoPadrao() 
    {
      try 
      {
        jbInit();
      } 
      catch(Exception ex) 
      {
          ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(), "HistoricoPadrao");
      }
      // Runs even when jbInit threw, applying the global upper-case setting to this form.
      Funcoes.defineUpperCase(this,ParametrosGerais.getUpperCase());
    }
    public void jbInit() throws Exception 
    {
        this.setName("HistoricoPadrao");
        labelCodigo = new JLabel();
        txtCodigo = new TTextField(5, TTextField.INTEIRO);
        txtCodigo.setName("txtCodigo");
        txtDescricao = new TTextField(80);
        txtDescricao.setName("txtDescricao");
        labelDescricao = new JLabel();
        this.setLabelDescricao("Cadastro de históricos padrões para lançamentos de contas");
        this.setLabelFormulario("Cadastro de históricos padrões");
        this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/hist_padrao.jpg"));
        labelCodigo.setDisplayedMnemonic('D');
        labelCodigo.setLabelFor(txtCodigo);
        labelCodigo.setText("Código:");
        labelCodigo.setBounds(new Rectangle(7, 9, 55, 14));
        txtCodigo.setText("");
        txtCodigo.setBounds(new Rectangle(72, 7, 69, 20));
        txtDescricao.setBounds(new Rectangle(72, 28, 400, 20));
        txtDescricao.setText("");
        labelDescricao.setBounds(new Rectangle(7, 30, 63, 14));
        labelDescricao.setText("Descrição:");
        labelDescricao.setLabelFor(txtDescricao);
        labelDescricao.setDisplayedMnemonic('R');
        checkPermiteDescrever.setBounds(new Rectangle(72, 49, 200, 20));
        checkPermiteDescrever.setName("checkPermiteDescrever");
        // Runs before any action changes the status, so the initial status decides which fields
        // start enabled.
        this.controlaCampos();
        painelCentral.add(labelCodigo, null);
        painelCentral.add(labelDescricao, null);
        painelCentral.add(txtCodigo, null);
        painelCentral.add(txtDescricao, null);
        painelCentral.add(checkPermiteDescrever,null);
        // Looks up the typed code within Variaveis.filialPadrao when the code field loses focus,
        // and a blank field skips the query. A match fills the description and checkbox and turns
        // status 2 into edit mode. A miss while editing shows a message, resets to idle and locks
        // the fields.
        this.txtCodigo.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
               if (txtCodigo.getText().trim().length() > 0)
               {
                   StringBuilder bui;
                   ResultSet rs;
                   Statement st = getStatement();
                   try
                   {
                       if (st != null)
                       {
                           bui = new StringBuilder("select hpa_codigo, hpa_descricao, hpa_permitedescrever from historicopadrao where fil_codigo = ");
                           bui.append(Variaveis.filialPadrao);
                           bui.append(" and hpa_codigo = ");
                           bui.append(txtCodigo.getTextDB());
                           rs = Conexao.executeQuery(st, bui.toString());
                           if ( (rs != null) && (rs.next()) )
                           {
                               txtDescricao.setText(rs.getString("hpa_descricao"));
                               checkPermiteDescrever.setSelected(rs.getBoolean("hpa_permitedescrever"));
                               if (getStatus() == 2)
                                setStatus(3);
                                // Runs whenever a row is found, whatever the status, so the code
                                // cannot be changed after a successful lookup.
                                txtCodigo.setEnabled(false);
                           }
                           else if (getStatus() == 3)
                           {
                               Funcoes.mensagem(HistoricoPadrao.this,"Código não localizado, edição não permitida",Funcoes.MENSAGEM_INFORMACAO);
                               setStatus(1);
                               controlaCampos();
                           }
                           st.close();
                       }

                   }
                   catch(SQLException sqlex)
                   {
                       ErrorLogger.mostraMensagem(HistoricoPadrao.this,sqlex.getMessage(),sqlex.getStackTrace(), "HistoricoPadrao");
                   }
               }

            }
        });
    }

    /**
     * Registers permission module numbers for access, insert, edit and delete. The access number
     * comes from the static getModuloAcesso, so it can be read without an instance.
     */
    public void defineAcessos()
    {
        this.setModuloAcesso(getModuloAcesso());
        this.setModuloInsere(Long.parseLong("0600100301"));
        this.setModuloEdita(Long.parseLong("0600100302"));
        this.setModuloApaga(Long.parseLong("0600100303"));
    }

    /**
     * Opens the search dialog over the top-level window and copies the chosen row into the fields.
     * Returns false when the dialog yields null, which leaves the fields as they were. The
     * permitedescrever column is read as text, so only a case-insensitive "sim" ticks the
     * checkbox.
     */
    private boolean pesquisar()
    {
        Hashtable resultado = Pesquisas.historicoPadrao(this.getTopLevelAncestor(),false);
        boolean retorno = (resultado!=null);
        if (resultado != null)
        {
            txtCodigo.setText(resultado.get("hpa_codigo").toString());
            txtDescricao.setText(resultado.get("hpa_descricao").toString());
            String auxPermiteDescrever = resultado.get("hpa_permitedescrever").toString();
            if (auxPermiteDescrever.equalsIgnoreCase("sim"))
                checkPermiteDescrever.setSelected(true);
            else
                checkPermiteDescrever.setSelected(false);
        }
        txtCodigo.requestFocus();
        return retorno;
    }

    /**
     * Only a Yes on the confirmation clears the fields and returns to idle; any other answer keeps
     * the current work.
     */
    public void cancelar()
    {
      if (Funcoes.mensagem(this,"As informações adicionadas serão perdidas.",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
      {
          limparCampos();
          this.setStatus(1);
          this.controlaCampos();
      }
    }

    /**
     * Enters status 3 only if a record was picked, so the fields are enabled after pesquisar has
     * filled them.
     */
    public void editar()
    {
        limparCampos();
        if (pesquisar())
        {
            this.setStatus(3);
            controlaCampos();
            txtCodigo.grabFocus();
        }
    }

    /**
     * Deletes a record chosen in the search dialog after a Yes on the confirmation. The status
     * returns to idle before the delete runs, so the fields end up locked whether or not the
     * delete succeeds. The key is the branch plus the code that pesquisar placed in the code
     * field.
     */
    public void excluir()
    {
      limparCampos();
      if (pesquisar())
      {
           if (Funcoes.mensagem(this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
           {
             this.setStatus(1);
             controlaCampos();
             try
             {
                 Statement statement = Conexao.getStatement();
                 if (statement != null)
                 {
                     // DELETE is used for delete. salvar uses INSERT for a new record and UPDATE otherwise.
                     SalvaDados salvar = new SalvaDados("historicopadrao", SalvaDados.DELETE);
                     salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                     salvar.adicionaCampo("hpa_codigo", 0, false, true,txtCodigo.getTextDB());
                     // Uses the shorter gravaAutoCopia form, without the table name and numeric
                     // code that salvar passes.
                     DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaHistoricoPadrao());
                     Conexao.arquivaSQL();
                 }
             }
             catch(Exception ex)
             {
                 try
                 {
                     // Any failure discards the pending SQL before the error is shown, and
                     // exceptions raised during this handling are ignored.
                     Conexao.anulaSQL();
                     ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace(), "HistoricoPadrao");
                 }
                 catch(Exception e1){}
             }
          }
      }
      // Clears the fields on every path, including an empty search or a declined confirmation.
      this.limparCampos();
    }

    /**
     * Hides the form without asking when idle (status 1); in any other status it hides only after
     * a Yes on the prompt.
     */
    public void fechar()
    {
      if ((this.getStatus() == 1) || (Funcoes.mensagem(this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION))
      {
          setVisible(false);
      }
    }

    /**
     * Focus goes to the description because the code field stays disabled in status 2, and the
     * code is generated at save time.
     */
    public void novo()
    {
        limparCampos();
        this.setStatus(2);
        this.controlaCampos();
        this.txtDescricao.grabFocus();
    }

    public void salvar()
    {
        if (validaCampos())
        {
            Statement statement = Conexao.getStatement();
            if (statement != null)
            {
                try
                {
                    String codigo = txtCodigo.getText();
                    // In status 2 the code comes from the historicopadrao sequence instead of the
                    // field; for example, if the sequence yields "7", the row is stored with
                    // hpa_codigo 7.
                    if (this.getStatus() == 2)
                        codigo = DBUtil.getSequencia(statement,"historicopadrao",true); 
                    SalvaDados salvar  = new SalvaDados("historicopadrao", (this.getStatus() == 2 ? 0 : 2));
                    // fil_codigo and hpa_codigo are the two fields added with the fourth argument
                    // true, the same key pair that excluir uses.
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("hpa_codigo", 0, false, true, codigo);
                    salvar.adicionaCampo("hpa_descricao", 0, true, false, txtDescricao.getTextDB());
                    salvar.adicionaCampo("hpa_permitedescrever",4,false,false,checkPermiteDescrever.isSelected());
                    // Integer.parseInt throws for a non-numeric code; the exception is caught
                    // below with the other errors and the SQL is discarded.
                    DBUtil.gravaAutoCopia(statement, salvar,  "fil_codigo", ParametrosGerais.getCopiaHistoricoPadrao(),"historicopadrao",Integer.parseInt(codigo));
                    this.retornoParaPesquisa = codigo ; 
                    Conexao.arquivaSQL();
                }
                catch(Exception ex)
                {
                    try
                    {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace(), "HistoricoPadrao");
                    }
                    catch(Exception e1){}
                }
                // Runs after both success and failure, so a failed save still clears the form and
                // returns to idle.
                this.limparCampos();
                this.setStatus(1);
                this.controlaCampos();
            }
        }
    }

    /**
     * The code is editable only in status 3, while the description and checkbox are editable in
     * statuses 2 and 3. In status 1 everything is locked.
     */
    private void controlaCampos()
    {
        txtCodigo.setEnabled(this.getStatus() == 3);
        txtDescricao.setEnabled((this.getStatus() == 3)||(this.getStatus() == 2));
        checkPermiteDescrever.setEnabled(this.getStatus() == 3 || this.getStatus() == 2 );
    }

    /**
     * Clears only the two text fields; the checkbox keeps its state until pesquisar or a lookup
     * sets it.
     */
    private void limparCampos()
    {
        txtCodigo.setText("");
        txtDescricao.setText("");
    }

    /**
     * An empty code, as judged by Funcoes.textoVazio, fails only in status 3, because status 2
     * takes its code from the sequence. A description made only of spaces also fails, and focus
     * moves to the failing field.
     */
    public boolean validaCampos()
    {
       if ((Funcoes.textoVazio(txtCodigo.getText())) && (this.getStatus() == 3))
       {
           Funcoes.mensagem(this,"Campo código não informado",Funcoes.MENSAGEM_ERRO);
           txtCodigo.grabFocus();
           return false;
       }
       if (txtDescricao.getText().trim().length() == 0 )
       {
           Funcoes.mensagem(this,"Campo descrição não informado",Funcoes.MENSAGEM_ERRO);
           txtDescricao.selectAll();
           txtDescricao.grabFocus();
           return false;
       }
       return true;
    }
    public static long getModuloAcesso()
    {
        return Long.parseLong("0600100300");
    }

    public String getRetornoParaPesquisa() 
    {
        return retornoParaPesquisa;
    }
    /**
     * Names the column that the value from getRetornoParaPesquisa belongs to.
     */
    public String getCampoRetornoParaPesquisa() 
    {
        return "hpa_codigo";
    }
}

/*
 * Maintains chart-of-accounts records in the planoconta table for the default branch
 * (Variaveis.filialPadrao), using the standard form's status value: 1 is idle with all fields
 * disabled, 2 is insert (novo) and 3 is edit (editar). In edit mode the user picks a record
 * through the search screen or types a code, and leaving the code field runs a query that fills
 * the other fields. salvar validates, builds an INSERT or UPDATE through SalvaDados and writes it
 * with DBUtil.gravaAutoCopia, and excluir deletes the same way. Each of these calls
 * Conexao.arquivaSQL after a write that raised nothing and Conexao.anulaSQL when the write fails.
 * The saved code is kept for search screens that open this form.
 */
package evtevex.laboratorio.financeiro.lancamentos.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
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

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.JOptionPane;

/**
 *  Descrição: Classe responsável pelo cadastro do plano de contas
 */
public class PlanoContas extends FrmCadPadrao {
  private JLabel labelCodigo = new JLabel("Código:");
  private TTextField txtCodigo = new TTextField(5,TTextField.INTEIRO);
  private JFormattedTextField txtConta = new JFormattedTextField();
  private TTextField txtDescricao = new TTextField(100);
  private JLabel labelTipo = new JLabel("Tipo:");
  private JComboBox comboTipo = new JComboBox(new String[]{"Receita","Despesa","Custos"});
  private JLabel labelConta = new JLabel("Nr. conta:");
  private JLabel labelDescricao = new JLabel("Descrição:");
  private JComboBox comboApropriar = new JComboBox();
  private JLabel labelApropriar = new JLabel("Apropriar:");
  /** String para divulgar para as telas de pesquisa o retorno */
  private String retornoParaPesquisa = "";

  /**
   *  Construtor da classe.
   */
  public PlanoContas() {
    try {
      // Layout errors are shown through ErrorLogger rather than thrown, so the form is still
      // built.
      jbInit();
    }
    catch (Exception e) {
      ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(), "PlanoContas");
    }
    // Runs after jbInit so the upper-case setting reaches the components jbInit added.
    Funcoes.defineUpperCase(this,ParametrosGerais.getUpperCase());
  }

  /**
   *  Método usado para criação do leiaute visual da tela
   */
  public void jbInit() throws Exception {
    this.setLabelDescricao("Cadastro de plano de contas para detalhamento financeiro");
    this.setLabelFormulario("Cadastro de plano de contas");
    this.setIcone(ImagemUtils.carregaImagemEvtevex("plano_contas.jpg"));


    labelCodigo.setDisplayedMnemonic('D');
    labelCodigo.setLabelFor(txtCodigo);
    labelCodigo.setText("Código:");
    labelCodigo.setBounds(new Rectangle(7, 9, 55, 14));
    txtCodigo.setText("");
    txtCodigo.setBounds(new Rectangle(72, 7, 69, 20));
    txtConta.setBounds(new Rectangle(72, 28, 200, 20));
    labelConta.setBounds(new Rectangle(7, 30, 63, 14));
    labelConta.setDisplayedMnemonic('o');
    labelConta.setLabelFor(txtConta);
    labelDescricao.setBounds(new Rectangle(7, 51, 63, 14));
    txtDescricao.setBounds(new Rectangle(72, 49, 400, 20));
    labelTipo.setBounds(new Rectangle(7, 72, 63, 14));
    comboTipo.setBounds(new Rectangle(72, 70, 150, 20));
    
    labelApropriar.setBounds(new Rectangle(7, 93, 63, 14));
    comboApropriar.setBounds(new Rectangle(72, 91, 400, 20));
    
    
    // The mask allows digits only, in groups of 2, 2 and 3 separated by dots, for example
    // 01.02.003.
    txtConta.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter("##.##.###")));
    // On focus loss the typed text is committed to the value rather than reverted.
    txtConta.setFocusLostBehavior(JFormattedTextField.COMMIT);
    // The form starts in whatever status the base class holds; in status 1 every field is
    // disabled.
    controlaCampos();

    painelCentral.add(labelCodigo, null);
    painelCentral.add(labelConta, null);
    painelCentral.add(txtCodigo, null);
    painelCentral.add(txtConta, null);
    painelCentral.add(labelDescricao, null);
    painelCentral.add(txtDescricao, null);
    painelCentral.add(labelTipo, null);
    painelCentral.add(comboTipo, null);
    painelCentral.add(labelApropriar, null);
    painelCentral.add(comboApropriar, null);

    /**
     *  Listener para que, quando o usuário sair do campo código, sejam localizados os
     *  dados do plano de contas caso ele já exista
     */
    txtCodigo.addFocusListener(new FocusAdapter() {
      // The lookup runs only for a non-blank code, and it filters by both the default branch and
      // the reduced code.
      public void focusLost(FocusEvent e) {
        if(txtCodigo.getText().trim().length()>0) {
          Statement st = getStatement();
          try {
            if(st != null) {
              StringBuffer buf = new StringBuffer("select plc_reduzido, plc_descricao, plc_conta, plc_tipo, plc_apropriar ");
              buf.append("from planoconta ");
              buf.append("where fil_codigo = ");
              buf.append(Variaveis.filialPadrao);
              buf.append(" and plc_reduzido = ");
              buf.append(txtCodigo.getTextDB());
              ResultSet rs = Conexao.executeQuery(st,buf.toString());
              // If there is no row, rs.next() is false and the else branch handles it.
              if(rs != null && rs.next()) {
                txtConta.setValue(rs.getString("plc_conta"));
                txtDescricao.setText(rs.getString("plc_descricao"));
                comboTipo.setSelectedItem(Tipos.tipoPlanoContas(rs.getString("plc_tipo")));
                if(!DBUtil.campoNull(rs.getString("plc_apropriar"))) {
                   comboApropriar.setSelectedItem(0);
                }
                /** Registro localizado: passa da inclusão para a edição */
                if(getStatus() == 2) {
                    setStatus(3);
                }
                // After a record is loaded, the code is locked so it cannot change while the other
                // fields are edited.
                txtCodigo.setEnabled(false);
                txtConta.grabFocus();
              }
              else {
                // A missing code in edit mode returns the form to idle. In insert mode nothing
                // happens, because the code is disabled there and comes from the sequence.
                if(getStatus() == 3) {
                  Funcoes.mensagem(PlanoContas.this,"Código não localizado, edição não permitida",Funcoes.MENSAGEM_INFORMACAO);
                  setStatus(1);
                  controlaCampos();
                }
              }
            }
          }
          catch (SQLException sqlex) {
            ErrorLogger.mostraMensagem(PlanoContas.this,sqlex.getMessage(), sqlex.getStackTrace(), "PlanoContas");
          }
          // Runs whether or not the query failed, since the SQLException is caught above.
          Conexao.fecharStatement(st);     
        }
      }
    });
    
  }

  public void defineAcessos() {
    // The insert, edit and delete module numbers share the prefix of getModuloAcesso and end in
    // 01, 02 and 03.
    this.setModuloAcesso(getModuloAcesso());
    this.setModuloInsere(Long.parseLong("0600300101"));
    this.setModuloEdita(Long.parseLong("0600300102"));
    this.setModuloApaga(Long.parseLong("0600300103"));
  }
  
  /**
   *  Chama a tela de pesquisa e carrega as informações obtidas
   *
   *@return    retorna <code>true</code> caso o registro tenha sido localizado
   */
  private boolean pesquisar() {
	// A null result means nothing was chosen; otherwise the plc_reduzido entry becomes the code.
	Hashtable resultado = Pesquisas.planoContas(this.getTopLevelAncestor(),"",false);
    boolean retorno = (resultado != null);
    if (retorno) {
      this.txtCodigo.setText(resultado.get("plc_reduzido").toString());
    }
    // Puts focus back on the code field, so leaving it afterwards runs the lookup listener that
    // loads the record.
    this.txtCodigo.requestFocus();
    return retorno;
  }

  /**
   *  Ação a ser tomada ao ser pressionado o botão cancelar.
   */
  public void cancelar() {
    if(Funcoes.mensagem(this,"As informações adicionadas serão perdidas.",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
      limparCampos();
      setStatus(1);
      controlaCampos();
    }
  }

  /**
   *  Ação executada quando o botão editar é pressionado
   */
  public void editar()  {
    limparCampos();
    boolean ok = pesquisar();
    if (ok) {
      setStatus(3);
      controlaCampos();
      txtCodigo.grabFocus();
    }
  }

  /**
   *  Ação executada quando o botão excluir é pressionado
   */
  public void excluir()  {
    limparCampos();
    boolean ok = pesquisar();
    if (ok) {
      if(Funcoes.mensagem(this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
        // The form goes idle before the delete runs; txtCodigo still holds the chosen code because
        // the fields are cleared only at the end.
        setStatus(1);
        controlaCampos();
        try {
          Statement statement = Conexao.getStatement();
          if(statement != null) {
            SalvaDados salvar = new SalvaDados("planoconta",SalvaDados.DELETE);
            // The delete is keyed on branch and reduced code.
            salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
            salvar.adicionaCampo("plc_reduzido",2,false,true,txtCodigo.getTextDB());
            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPlanoConta());
            // Reached only when gravaAutoCopia returned without an exception; a failure jumps to
            // anulaSQL in the catch.
            Conexao.arquivaSQL(); 
          }
          if(statement != null) {
            statement.close();
          }
        }
        catch(Exception ex) {
          try {
            Conexao.anulaSQL();
            ErrorLogger.mostraMensagem(this,ex.getMessage(), ex.getStackTrace(), "PlanoContas");
          }
          catch(Exception bdex) {}
        }
      }
    }
    // Clears the fields whether the delete was confirmed, refused or failed, and also when the
    // search was cancelled.
    limparCampos();
  }

  /**
   *  Fecha o formulário
   */
  public void fechar()  {
    // In idle status the form hides with no prompt; in any other status it hides only after the
    // user answers yes.
    if(getStatus() == 1 || Funcoes.mensagem(this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
      this.setVisible(false);
    }
  }

  /**
   *  Ativa o modo de inclusão de novo registro
   */
  public void novo()  {
    limparCampos();
    setStatus(2);
    controlaCampos();
    // Focus goes to the account number because the code field is disabled in insert mode.
    txtConta.grabFocus();
  }

  /**
   *  Ação executada ao salvar um registro, seja na inclusão ou edição
   */
  public void salvar()  {
    if(validaCampos()) {
      Statement statement = Conexao.getStatement();
      if(statement != null) {
        try {
          // In edit mode the existing code is reused as the UPDATE key.
          String codigo = txtCodigo.getText();
          if(getStatus() == 2) {
            // In insert mode the code comes from the planoconta sequence and not from the field.
            codigo = DBUtil.getSequencia(statement, "planoconta", true);
          }
          String tipo = "R";
          // Maps the combo position to the stored letter. For example, "Despesa" at index 1 gives
          // "D", and any index from 2 upward gives "C".
          switch(comboTipo.getSelectedIndex()) {
            case 0: tipo = "R"; break;
            case 1: tipo = "D"; break;
            default : tipo = "C"; break;
          }
          SalvaDados salvar = new SalvaDados("planoconta",getStatus() == 2 ? SalvaDados.INSERT : SalvaDados.UPDATE);
          salvar.adicionaCampo("fil_codigo",2,false,true,Variaveis.filialPadrao);
          salvar.adicionaCampo("plc_reduzido",2,false,true,codigo);
          salvar.adicionaCampo("plc_conta",0,true,false,StringUtil.textoDB(txtConta.getText()));
          salvar.adicionaCampo("plc_descricao",0,true,false,txtDescricao.getTextDB());
          salvar.adicionaCampo("plc_tipo",0,true,false,tipo);
          salvar.adicionaCampo("plc_apropriar",2,true,false,null);
          // The level is computed from the account text typed into the masked field.
          salvar.adicionaCampo("plc_nivel",2,true,false,String.valueOf(Funcoes.contaNivelPlanoContas(txtConta.getText())));

          // The numeric code is parsed here. A non-numeric value throws inside the try and goes to
          // anulaSQL like any other failure.
          DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPlanoConta(),"planoconta",Integer.parseInt(codigo));
          // Set before arquivaSQL, so a failure in arquivaSQL can still leave this value updated.
          retornoParaPesquisa = codigo;
          Conexao.arquivaSQL(); 
        }
        catch(Exception ex) {
          try {
            Conexao.anulaSQL();
            ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace(), "PlanoContas");
          }
          catch(Exception bdex) {}
        }
        // The form is cleared and returned to idle after both success and failure.
        limparCampos();
        setStatus(1);
        controlaCampos();
      }
    }
  }

  /**
   *  Habilita ou desabilita os campos conforme o status do formulário
   */
  private void controlaCampos() {
    // The code is editable only in edit mode, where typing it drives the lookup. In insert mode it
    // is generated, and in idle mode every field is disabled.
    txtCodigo.setEnabled(getStatus() == 3);
    txtConta.setEnabled(getStatus() == 3 || getStatus() == 2);
    txtDescricao.setEnabled(getStatus() == 3 || getStatus() == 2);
    comboTipo.setEnabled(getStatus() == 3 || getStatus() == 2);
  }

  /**
   *  Limpar os campos do formulário
   */
  private void limparCampos() {
    txtCodigo.clear();
    txtConta.setText("");
    txtDescricao.clear();
    // The type is reset to "Receita", index 0, so a new record defaults to type R.
    comboTipo.setSelectedIndex(0);
  }

  /**
   *  Efetua a validação dos campos, retornando se foi tudo válido ou
   *  não e emitindo mensagem alertando sobre algum problema
   *
   *@return    o resultado da operação
   */
  public boolean validaCampos() {
    // The code is required only in edit mode, since insert mode takes it from the sequence.
    if(Funcoes.textoVazio(txtCodigo.getText()) && getStatus() == 3) {
      Funcoes.mensagem(this,"Campo código não informado",Funcoes.MENSAGEM_ERRO);
      txtCodigo.grabFocus();
      return false;
    }
    else if(Funcoes.textoVazio(txtConta.getText())) {
      Funcoes.mensagem(this,"Campo conta não informado",Funcoes.MENSAGEM_ERRO);
      txtConta.selectAll();
      txtConta.grabFocus();
      return false;
    }
    else if(Funcoes.textoVazio(txtDescricao.getText())) {
      Funcoes.mensagem(this,"Campo descrição não informado",Funcoes.MENSAGEM_ERRO);
      txtDescricao.selectAll();
      txtDescricao.grabFocus();
      return false;
    }

    return true;
  }
  
  /**
   *  Retorna o módulo de acesso desta classe, usado como módulo de segurança de origem.
   *
   *@return    módulo de segurança desse formulário
   */
  public static long getModuloAcesso() {
    // Base module number for this form; defineAcessos derives the per-action numbers from it.
    return Long.parseLong("0600300100");
  }
  
  /**
   *	Retorna o valor a ser devolvido para as classes de pesquisa
   * @return valor que retornará para os formulários de pesquisa
   *
   */
  public String getRetornoParaPesquisa() {
  	return this.retornoParaPesquisa;
  }
  
  /**
   *  Campo que será usado nos combos de pesquisa que usam esse form
   * 
   * @return coluna que será usada para retornar como valor da pesquisa
   *
   */
  public String getCampoRetornoParaPesquisa() {
    // Column whose value the search screens take as the result, matching the code saved in
    // retornoParaPesquisa.
    return "plc_reduzido";
  }  
}

/*
 * Dialog that lists the requisitions of one multiguia group and removes the selected one's link
 * from table requisicaorequisicao. Construction stores the requisition and filial codes, montaTela
 * lays out the table and loads the group, and only then does selecionaRequisicao preselect the
 * edited requisition. The OK button, relabelled Remover, runs removerLigacao; its result is kept
 * in isOK for acaoOk, and codigoRequisicao becomes the code whose link changed, read back through
 * codigoRemovido. Link rows hold the parent in req_codigo and the child in req_kodigo, which
 * procuraPai and the update rely on.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.JOptionPane;

public class RemoverMultiguia extends AbstractDialogoOKCancelar {

  /**
   * Only three headers, but each row added later carries five values, with the extra two at the
   * indexes below.
   */
  private final String[] colunas = {"Requisição", "Data", "Hora"};
  private final ModeloGridTable modelo = new ModeloGridTable(colunas);
  private final JTable tabela = new JTable(modelo) {
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
    }


    @Override
    public Class getColumnClass(int c) {
      return super.getColumnClass(c);
    }
  };
  private JScrollPane scrollPane = new JScrollPane(tabela);
  private String codigoRequisicao = null;
  private String codigoFilial = null;
  private boolean isOK = false;
  private RequisicaoBean reqBean = null;
  private int COLUNA_REQUISICAO = 0;
  private int COLUNA_DATA_REQUISICAO = 1;
  private int COLUNA_HORA_REQUISICAO = 2;

  /**
   * Holds the loaded RequisicaoBean, read back in removerLigacao.
   */
  private int COLUNA_OBJETO_REQUISICAO = 3;

  /**
   * Holds the Boolean from procuraPai: true when the requisition is a parent in some link.
   */
  private int COLUNA_REQUISICAO_PAI = 4;

  /**
   * Picks the constructor by owner type; any other owner, null included, yields null, so callers
   * must check.
   */
  public static RemoverMultiguia novaInstancia(Object owner, String codigoPaciente,
      String codigoRequisicaoEdicao, String codigoFilial) {
    if (owner instanceof Frame) {
      return new RemoverMultiguia((Frame)owner, codigoPaciente, codigoRequisicaoEdicao, codigoFilial);
    }
    else if (owner instanceof Dialog) {
      return new RemoverMultiguia((Dialog)owner, codigoPaciente, codigoRequisicaoEdicao,
          codigoFilial);
    }
    else {
      return null;
    }

  }


  public RemoverMultiguia(Frame owner, String codigoPaciente, String codigoRequisicaoEdicao,
      String codigoFilial) {
    super(owner, "Remover Multiguia");
    codigoRequisicao = codigoRequisicaoEdicao;
    this.codigoFilial = codigoFilial;
    montaTela(owner);
    // Must run after montaTela, because the rows it searches are loaded there.
    selecionaRequisicao(codigoRequisicaoEdicao);
  }


  public RemoverMultiguia(Dialog owner, String codigoPaciente, String codigoRequisicaoEdicao,
      String codigoFilial) {
    super(owner, "Remover Multiguia");
    codigoRequisicao = codigoRequisicaoEdicao;
    this.codigoFilial = codigoFilial;
    montaTela(owner);
    selecionaRequisicao(codigoRequisicaoEdicao);
  }


  /**
   * Selects the first row whose column 0 text equals the code, ignoring case; a null or absent
   * code leaves nothing selected.
   */
  private void selecionaRequisicao(String codigoRequisicao) {
    for (int i = 0; i < modelo.getRowCount(); i++) {
      if (modelo.getValueAt(i, COLUNA_REQUISICAO).toString().equalsIgnoreCase(codigoRequisicao)) {
        tabela.getSelectionModel().setSelectionInterval(i, i);
        break;
      }
    }
  }


  private void montaTela(Component comp) {
    setSize(new Dimension(300, 250));
    setLocationRelativeTo(comp);
    setResizable(false);
    buttonOK.setText("Remover");
    tabela.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    modelo.setColumnSize(new int[] {80, 100, 0}, tabela);
    scrollPane.setPreferredSize(new Dimension(getWidth() - 20, getHeight() - 70));
    getPanelCentral().setLayout(new BorderLayout());
    getPanelCentral().add(scrollPane, BorderLayout.CENTER);
    ScreenUtil.centralizar(this);
    // Carregar multiguia (se houver)
    adicionaRequisicoesMultiguia();
  }


  /**
   * Gets the group's codes from RecepcaoUtil.verificaMultiGuias and loads each bean through
   * RequisicaoService. A SQLException leaves codigos null and the table empty, while a bean that
   * fails to load is reported and skipped. Rows are added only when more than one code comes back,
   * so a group of one shows nothing.
   */
  private void adicionaRequisicoesMultiguia() {
    Integer[] codigos = null;
    HashMap<String, Object> chaves = new HashMap<String, Object>();
    try {
      codigos = RecepcaoUtil.verificaMultiGuias(getCodigoFilial(), codigoRequisicao, true);
    }
    catch (SQLException e) {
      ErrorLogger.mostraMensagem(this,
          "Não foi possível carregar as multiguias.\n" + e.getMessage(), e.getStackTrace());
    }
    if (codigos != null) {
      for (Integer codigo : codigos) {
        // The key map is reused for each lookup, so it is cleared first.
        chaves.clear();
        chaves.put("fil_codigo", getCodigoFilial());
        chaves.put("req_codigo", codigo);
        try {
          reqBean = (RequisicaoBean)new RequisicaoService().getBean(chaves);
        }
        catch (ThreadDaoException e) {
          ErrorLogger.mostraMensagem(this,
              "Não foi possível carregar as requisições multiguias.\n" + e.getMessage(),
              e.getStackTrace());
          continue;
        }
        if (codigos.length > 1) {
          modelo.addLine(new Object[] {reqBean.getCodigo(),
            Funcoes.formataData("dd/MM/yyyy", reqBean.getData()),
            Funcoes.formataHora(reqBean.getHora(), false),
            reqBean, procuraPai(reqBean.getCodigo())});
        }
      }
    }
  }


  @Override
  public void actionPerformed(ActionEvent e) {
    // The dialog stays open when removerLigacao returns false, since it hides itself only on
    // success; other sources go to the superclass.
    if (e.getSource() == buttonOK) {
      isOK = removerLigacao();
    }
    else {
      super.actionPerformed(e);
    }
  }


  /**
   * Prepares two deletes keyed by fil_codigo and req_kodigo and an update that repoints
   * req_codigo. Parameters are bound on them, but what runs is the text each toString() yields,
   * passed to Conexao.executeUpdate with the filial. Column 4 of the selected row chooses between
   * promoting a new parent and deleting just the selected link.
   */
  private boolean removerLigacao() {
    StringBuilder buf = new StringBuilder();

    buf.append("delete from requisicaorequisicao ");
    buf.append(" where fil_codigo = ?");
    buf.append("   and req_kodigo = ?");
    PreparedStatement stDeletaFilho = Conexao.getPreparedStatement(buf.toString());
    buf.delete(0, buf.length());

    buf.append("delete from requisicaorequisicao ");
    buf.append(" where fil_codigo = ?");
    buf.append("   and req_kodigo = ?");
    PreparedStatement stDeletaPai = Conexao.getPreparedStatement(buf.toString());
    buf.delete(0, buf.length());

    buf.append("update requisicaorequisicao set req_codigo = ?");
    buf.append(" where fil_codigo = ?");
    buf.append("   and req_kodigo = ?");
    PreparedStatement stPai = Conexao.getPreparedStatement(buf.toString());

    int linhaSelecionada = tabela.getSelectedRow();
    // With no selection (-1) the row counts as not a parent and takes the delete branch.
    boolean isPai = linhaSelecionada > -1
        && (Boolean)modelo.getValueAt(linhaSelecionada, COLUNA_REQUISICAO_PAI);

    // Nothing is changed unless the confirmation returns YES_OPTION. Otherwise the method returns
    // false.
    if (Funcoes.mensagem(Laboratorio.getInstancia(),
        "A ligação da multiguia será removida.\nDeseja continuar? ", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {

      // Ao remover uma requisição pai, a filha de menor código vira pai de todas as demais
      if (linhaSelecionada > -1 && isPai) {
        // Escolher o menor código como pai no caso de filhas
        RequisicaoBean beanPai =
            (RequisicaoBean)modelo.getValueAt(linhaSelecionada, COLUNA_OBJETO_REQUISICAO);
        // Picks the smallest code other than the parent's: the first other row seeds menorCodigo,
        // then smaller codes replace it. Rows 10 (parent), 12, 11 give 12 at row 1, then 11 at row
        // 2.
        int menorCodigo = 0;
        int pos = -1;
        for (int i = 0; i < modelo.getRowCount(); i++) {
          int codigoRequisicao = (Integer)modelo.getValueAt(i, COLUNA_REQUISICAO);
          if (codigoRequisicao != beanPai.getCodigo() && (menorCodigo == 0))
          {
            menorCodigo = codigoRequisicao;
            pos = i;
          }
          if (codigoRequisicao != (beanPai.getCodigo()) && (codigoRequisicao < menorCodigo))
          {
            menorCodigo = codigoRequisicao;
            pos = i;
          }
        }

        // Atualizando o codigo pai de todas filhas
        for (int i = 0; i < modelo.getRowCount(); i++) {
          // Every row except the new parent and the selected old parent is repointed to
          // menorCodigo. A failure calls Conexao.anulaSQL, cancels the statement, reports the
          // error and returns false before any later step.
          RequisicaoBean bean = (RequisicaoBean)modelo.getValueAt(i, COLUNA_OBJETO_REQUISICAO);

          // Atualizando as filhas
          if (bean.getCodigo() != menorCodigo && i != linhaSelecionada) {
            try {
              stPai.setInt(1, menorCodigo);
              stPai.setInt(2, bean.getFilial().getCodigo());
              stPai.setInt(3, bean.getCodigo());
              Conexao.executeUpdate(getCodigoFilial(), Conexao.getStatement(), stPai.toString());
            }
            catch (Exception e) {
              try {
                Conexao.anulaSQL();
                stPai.cancel();
              }
              catch (SQLException e1) {
                e1.printStackTrace();
              }
              ErrorLogger.mostraMensagem(this,
                  "Não foi possível atualizar a multiguia.\n" + e.getMessage(), e.getStackTrace());
              return false;
            }
          }
        }

        // Removendo a ligação da nova requisição pai do grupo de multiguias
        beanPai = (RequisicaoBean)modelo.getValueAt(pos, COLUNA_OBJETO_REQUISICAO);
        try {
          // Deletes the link where the new parent is the child, so it no longer hangs under the
          // removed parent.
          stDeletaPai.setInt(1, beanPai.getFilial().getCodigo());
          stDeletaPai.setInt(2, menorCodigo);
          Conexao.executeUpdate(getCodigoFilial(), Conexao.getStatement(), stDeletaPai.toString());
          stDeletaPai.close();
        }
        catch (SQLException e) {
          try {
            Conexao.anulaSQL();
            stDeletaPai.cancel();
          }
          catch (SQLException e1) {
            e1.printStackTrace();
          }
          ErrorLogger.mostraMensagem(this,
              "Não foi possível atualizar a multiguia.\n" + e.getMessage(), e.getStackTrace());
          return false;
        }

        // Confirmando a operação e guardando o código da nova requisição pai
        try {
          // Conexao.arquivaSQL runs only after every update and the delete succeeded; the new
          // parent's code then becomes what codigoRemovido returns.
          Conexao.arquivaSQL();
          this.codigoRequisicao = String.valueOf(menorCodigo);
          stPai.close();
          setVisible(false);
          return true;
        }
        catch (SQLException e) {
          e.printStackTrace();
          return false;
        }
      }
      else {
        RequisicaoBean bean = null;
        // Non-parent case: only the link where the selected requisition is the child in req_kodigo
        // is deleted.
        if (linhaSelecionada > -1) {
          bean = (RequisicaoBean)modelo.getValueAt(linhaSelecionada, COLUNA_OBJETO_REQUISICAO);
        }
        try {
          if (bean != null) {
            stDeletaFilho.setInt(1, (bean.getFilial().getCodigo()));
            stDeletaFilho.setInt(2, (bean.getCodigo()));
          }
          Conexao.executeUpdate(getCodigoFilial(), Conexao.getStatement(), stDeletaFilho.toString());
          stDeletaFilho.close();
          Conexao.arquivaSQL();
          this.codigoRequisicao = bean.getCodigo().toString();
          setVisible(false);
          return true;
        }
        catch (SQLException e) {
          // On failure, Conexao.anulaSQL runs and the statement is cancelled, then false is
          // returned without a message; messages appear only if that cleanup itself throws.
          try {
            Conexao.anulaSQL();
            stDeletaFilho.cancel();
            return false;
          }
          catch (SQLException e1) {
            ErrorLogger.mostraMensagem(this,
                "Não foi possível cancelar operação.\n" + e1.getMessage(), e1.getStackTrace());
            ErrorLogger.mostraMensagem(this,
                "Não foi possível executar operação.\n" + e.getMessage(), e.getStackTrace());
            return false;
          }
        }
      }


    }
    return false;
  }


  @Override
  public boolean acaoOk() {
    return isOK;
  }


  /**
   * Integer.parseInt throws NumberFormatException when the stored code is null or not numeric.
   */
  public int codigoRemovido() {
    return Integer.parseInt(codigoRequisicao);
  }


  /**
   * True when some link row in this filial has the given code in req_codigo, meaning it is a
   * parent; query errors are reported and yield false.
   */
  private boolean procuraPai(Integer value) {
    boolean isPai = false;
    Statement st = Conexao.getStatement();
    StringBuilder buf = new StringBuilder();
    buf.append("select req_kodigo from requisicaorequisicao ");
    buf.append("where fil_codigo = '").append(getCodigoFilial()).append("' ");
    buf.append("  and req_codigo = ").append(value);
    buf.append("\tlimit 1");
    try {
      ResultSet rs = st.executeQuery(buf.toString());
      isPai = rs.next();
      rs.close();
      st.close();
      return isPai;
    }
    catch (SQLException e) {
      ErrorLogger.mostraMensagem(this,
          "Não foi possível carregar multiguia.\n" + e.getMessage(), e.getStackTrace());
    }
    return false;
  }


  /**
   * Falls back to Variaveis.filialPadrao when the code is null or empty, and stores it so later
   * calls reuse it.
   */
  private String getCodigoFilial() {
    if (this.codigoFilial == null || this.codigoFilial.isEmpty()) {
      this.codigoFilial = Variaveis.filialPadrao;
    }
    return (this.codigoFilial);
  }

}

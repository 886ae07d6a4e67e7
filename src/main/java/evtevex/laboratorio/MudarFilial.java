/*
 * Lets the user pick a branch from a modal list and make it the system's default. The constructor
 * builds the table and buttons, then fills the table from the database. It lists the branches
 * linked to the logged-in user, or every branch when the user has none. Selecting a row enables
 * Mudar. Mudar or a double click loads the chosen branch through Laboratorio and logs the client
 * in again, while Fechar only hides the dialog. Callers read ok() after the modal dialog closes to
 * learn which button ended it.
 */
package evtevex.laboratorio;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.servidor.Cliente;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MudarFilial extends JDialog implements DisposeListener {

  /**
   * Column indexes in modelo; Mudar reads the branch code from column 0.
   */
  private final int COLUNA_CODIGO = 0;
  private final int COLUNA_DESCRICAO = 1;

  private JPanel panelCentro = new JPanel(new BorderLayout());
  private JTable tabela = new JTable();
  private JScrollPane scroll = new JScrollPane(tabela);

  private ModeloGridTable modelo = new ModeloGridTable(new String[] { "Código", "Filial" });

  private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private JButton buttonMudar = new JButton("Mudar");
  private JButton buttonFechar = new JButton("Fechar");
  /**
   * Result read through ok(): set true by Mudar and false by Fechar, so it stays false if the
   * dialog is closed any other way.
   */
  private boolean ok = false;

  public MudarFilial(Frame owner) {
    // The dialog is created without a parent window; owner is used only for the dispose
    // registration, for centring and for error display.
    super();
    try {
      if (owner instanceof Laboratorio) {
        ((Laboratorio) owner).addDisposeListener(this);
      }
      jbInit(owner);
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace(), "MudarFilial");
    }
  }

  private void jbInit(Component owner) throws Exception {
    this.setLayout(new BorderLayout());
    this.setModal(true);
    this.setAlwaysOnTop(true);
    this.setSize(new Dimension(370, 400));
    this.setLocationRelativeTo(owner);
    this.add(panelCentro, BorderLayout.CENTER);
    Funcoes.criaBarraDescricao(panelCentro, "Mudar filial",
            "Seleciona uma nova filial padrão para o sistema", "mudar_filial.jpg");
    panelCentro.setBorder(ScreenUtil.criarBordaVazia());
    panelCentro.add(scroll, BorderLayout.CENTER);
    this.add(panelBotoes, BorderLayout.SOUTH);
    panelBotoes.add(buttonMudar);
    panelBotoes.add(buttonFechar);
    buttonMudar.setMnemonic('M');
    buttonFechar.setMnemonic('F');
    Funcoes.montaEnter(panelBotoes);
    Funcoes.montaEnter(panelCentro);
    tabela.setModel(modelo);
    modelo.setColumnSize(new int[] { 70, 0 }, tabela);
    buttonFechar.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ok = false;
        setVisible(false);
      }
    });
    tabela.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // A double click goes through the Mudar button, so the same action runs as for a button
        // press.
        if (e.getClickCount() == 2) {
          buttonMudar.doClick();
        }
      }
    });
    tabela.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        controlaCampos();
      }
    });

    buttonMudar.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        ok = true;
        // Uses the code in the selected row; controlaCampos enables this button only while
        // getSelectedRow() is at least 0.
        Laboratorio.pegaDadosFilial(modelo.getValueAt(tabela.getSelectedRow(), COLUNA_CODIGO).toString());
        if (Cliente.getInstancia() != null) {
          Cliente.getInstancia().logar(Variaveis.login);
        }
        setVisible(false);

      }
    });

    Statement st = null;
    st = Conexao.getStatement();
    StringBuffer buf = new StringBuffer();
    try {
      // filiais do usuário
      buf.append("select a.fil_codigo, b.fil_descricao, b.fil_baseweb ");
      buf.append(" from usuariofilial a join filiais_postocoleta b on a.fil_codigo = b.fil_codigo ");
      buf.append(" where usr_codigo = '").append(StringUtil.textoDB(Variaveis.login)).append("' ");
      buf.append("order by a.fil_codigo");
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      // An empty result for the user's branches falls back to listing all branches, ordered by
      // code.
      if (!rs.next()) {
        // todas as filiais
        buf.setLength(0);
        buf.append("select fil_codigo, fil_descricao, fil_baseweb ");
        buf.append(" from filiais_postocoleta order by fil_codigo");
        rs = Conexao.executeQuery(st, buf.toString());
        rs.next();
      }
      // popula a tabela
      modelo.clear();
      // A do-while is used because the first row was already fetched by the rs.next() calls above;
      // only code and description go into the table, and fil_baseweb is read but not shown.
      do {
        modelo.addLine(new String[] { rs.getString("fil_codigo"), rs.getString("fil_descricao") });
      } while (rs.next());
      rs.close();
    } catch (SQLException ex) {
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "MudarFilial");
    }
    // Placed after the catch so the statement is released after a SQLException as well as after
    // success.
    Conexao.fecharStatement(st);

    // Sets the initial Mudar state: with no row selected yet, the button starts disabled.
    controlaCampos();
  }

  public static Long getModuloAcesso() {
    return new Long(1);
  }

  public boolean ok() {
    return ok;
  }

  private void controlaCampos() {
    buttonMudar.setEnabled(tabela.getSelectedRow() >= 0);

  }

}

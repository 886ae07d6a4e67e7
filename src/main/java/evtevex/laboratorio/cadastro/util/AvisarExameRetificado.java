/*
 * A Swing dialog that builds a list of users to be warned about a rectified exam. A user code
 * typed into the field is checked against the usuario table when the field loses focus, which
 * fills the name label. The small OK button then copies code and name into the table, skipping
 * codes already listed. The dialog's main OK button copies table codes into listaUsuarios as new
 * SetorUsuarioVO entries, and the Delete key removes a row from both the table and that list.
 * setListaUsuarios preloads the dialog from an existing list.
 */
package evtevex.laboratorio.cadastro.util;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.exame.SetorUsuarioVO;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class AvisarExameRetificado extends AbstractDialogoOKCancelar {

    /**
     * Index of the code column in both modeloUsuarios and tabelaUsuarios; every row stores the
     * code there as a String.
     */
    private static final Integer COLUNA_CODIGO = 0;
    private String titulo;

    private JLabel labelUsuario = new JLabel("Usuário");
    private TTextField textCodUsuario = ComponenteFactory.novoTTextField(20, 3);
    private JLabel labelDescUsuario = ComponenteFactory.novoJLabel("", new Dimension(235, 20), new TitledBorder(""));

    private JButton buttonBuscaUsuario = new JButton();
    private JButton buttonOkUsuario = new JButton("OK");
    private JPanel panelUsuario = new JPanel();

    private JPanel panelTabela = new JPanel();
    private ModeloGridTable modeloUsuarios = new ModeloGridTable(new String[]{"Código", "Usuário"});

    private JTable tabelaUsuarios = new JTable(modeloUsuarios);
    /**
     * The list callers read back through getListaUsuarios; it lags behind the table until the main
     * OK button copies new rows into it.
     */
    private List<SetorUsuarioVO> listaUsuarios = new ArrayList<SetorUsuarioVO>();
    private static String tipo;

    public AvisarExameRetificado(JFrame pai, String titulo) {
        super(pai, titulo);
        iniciar();
    }

    /**
     * Returns null when the owner is not a Frame, so callers must check the result before showing
     * the dialog.
     */
    public static AvisarExameRetificado novaInstancia(Window owner, String titulo) {
        if (owner instanceof Frame) {
            return new AvisarExameRetificado((JFrame) owner, titulo);
        }
        return null;
    }

    private void iniciar() {
        setSize(new Dimension(400, 200));
        buttonOK.setMnemonic('S');
        buttonCancelar.setText("Fechar");
        setLayout(new BorderLayout());
        ScreenUtil.centralizar(this);

        // These bounds have no effect once the button is placed in the GridBagLayout below, which
        // uses the preferred and minimum sizes instead.
        buttonBuscaUsuario.setBounds(new Rectangle(167, 49, 20, 20));
        buttonBuscaUsuario.setFocusable(false);
        buttonBuscaUsuario.setText("");
        Funcoes.imagemPesquisa(buttonBuscaUsuario);

        panelTabela.setLayout(new BorderLayout());
        panelTabela.add(new JScrollPane(tabelaUsuarios), BorderLayout.CENTER);
        modeloUsuarios.setColumnSize(new int[]{80, 0}, tabelaUsuarios);

        add(getPanelBotoesDireita(), BorderLayout.SOUTH);

        setPreferredSize(new Dimension(400, 300));
        setMinimumSize(new Dimension(400, 300));

        // Row 0 holds the caption; row 1 holds, left to right, the code field, search button, name
        // label and the add button, each advanced by gridx++ while gridy stays 1.
        panelUsuario.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        panelUsuario.add(labelUsuario, gbc);
        gbc.gridy++;
        textCodUsuario.setPreferredSize(new Dimension(69, 20));
        textCodUsuario.setMinimumSize(new Dimension(60, 20));
        gbc.insets = new Insets(0, 0, 0, 1);
        panelUsuario.add(textCodUsuario, gbc);
        gbc.gridx++;
        buttonBuscaUsuario.setPreferredSize(new Dimension(20, 20));
        buttonBuscaUsuario.setMinimumSize(new Dimension(30, 20));
        panelUsuario.add(buttonBuscaUsuario, gbc);
        gbc.gridx++;
        gbc.insets = new Insets(0, 0, 1, 1);
        panelUsuario.add(labelDescUsuario, gbc);
        gbc.gridx++;
        buttonOkUsuario.setPreferredSize(new Dimension(50, 20));
        buttonOkUsuario.setMinimumSize(new Dimension(50, 20));
        panelUsuario.add(buttonOkUsuario, gbc);

        add(panelUsuario, BorderLayout.NORTH);
        add(panelTabela, BorderLayout.CENTER);

        montaListener();

        ScreenUtil.requisitarFoco(textCodUsuario);
    }

    private void montaListener() {

        buttonBuscaUsuario.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buscaUsuario();
            }
        });

        // Delete on a selected row asks for confirmation, removes the row, then removes the first
        // listaUsuarios entry with the same code. Rows added since the last main OK have no list
        // entry, so only the table row goes.
        tabelaUsuarios.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    int row = ((JTable) e.getSource()).getSelectedRow();
                    if (row >= 0) {
                        int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA);
                        if (resp == JOptionPane.OK_OPTION) {
                            String codigoUsuario = (String) modeloUsuarios.getValueAt(row, COLUNA_CODIGO);
                            modeloUsuarios.removeLine(row);
                            //Removendo da lista
                            SetorUsuarioVO setorUsuario = null;
                            for (SetorUsuarioVO materialUsuarioVO : listaUsuarios) {
                                if (materialUsuarioVO.getCodigoUsuario().equals(codigoUsuario)) {
                                    setorUsuario = materialUsuarioVO;
                                    break;
                                }
                            }
                            // When no entry matched, setorUsuario is still null, and removing null
                            // from a list holding no nulls leaves it unchanged.
                            listaUsuarios.remove(setorUsuario);
                            return;
                        }
                    }
                }
            }
        });

        // Both F2 handlers go through pressioneiF2, which searches only when the code field has
        // focus.
        buttonBuscaUsuario.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pressioneiF2();
                }
            }
        });

        textCodUsuario.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pressioneiF2();
                }
            }
        });

        textCodUsuario.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {

                // A blank field skips the lookup, so the name label keeps whatever text it already
                // had.
                if (textCodUsuario.getText().trim().length() > 0) {
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            // The match ignores case, and on success the field is rewritten with
                            // usr_codigo as returned by the query. Typing "abc" for a stored "ABC"
                            // leaves "ABC" in the field, which keeps the table's exact-match
                            // duplicate check consistent.
                            ResultSet rs = Conexao.executeQuery(st, "select usr_codigo, usr_nome from usuario where  upper(usr_codigo)=upper(" + textCodUsuario.getTextDBEscape() + ") ");
                            if (rs.next()) {
                                labelDescUsuario.setText(rs.getString("usr_nome"));
                                textCodUsuario.setText(rs.getString("usr_codigo"));
                            } else {
                                // This exact text is what adicionarUsuario tests to refuse an
                                // unknown code, so the two strings must stay identical.
                                labelDescUsuario.setText("Não cadastrado");
                            }
                        } catch (SQLException sqlex) {
                            Funcoes.mensagem(AvisarExameRetificado.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
                        }
                    }
                }
            }
        });
        buttonOkUsuario.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                adicionarUsuario();
            }
        });

        // For each table row, the code is looked up in listaUsuarios. A match sets adicionar to
        // false, so only codes not yet in the list get a new SetorUsuarioVO carrying just the
        // code.
        buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < tabelaUsuarios.getRowCount(); i++) {
                    String usuario = (String) tabelaUsuarios.getValueAt(i, COLUNA_CODIGO);
                    boolean adicionar = true;
                    for (SetorUsuarioVO setorUsuarioVO : listaUsuarios) {
                        if (usuario.equals(setorUsuarioVO.getCodigoUsuario())) {
                            // Inside this branch the codes are equal, so this always yields false.
                            adicionar = !usuario.equals(setorUsuarioVO.getCodigoUsuario());
                            break;
                        }
                    }
                    if (adicionar) {
                        SetorUsuarioVO materialUsuario = new SetorUsuarioVO();
                        materialUsuario.setCodigoUsuario(usuario);
                        listaUsuarios.add(materialUsuario);
                    }
                }
            }
        });
    }

    private void buscaUsuario() {
        // A null result means nothing was chosen and the field is left as it was. Only the code is
        // filled in here; the name label is set later by the focus-lost lookup.
        Hashtable resultado = Pesquisas.usuario(this, true);
        if (resultado != null) {
            textCodUsuario.setText(resultado.get("usr_codigo").toString());
        }
        textCodUsuario.requestFocus();
    }

    private void adicionarUsuario() {
        // An empty field or a code marked "Não cadastrado" adds nothing. Either way the field and
        // label are cleared below, so the user starts over.
        if (!Funcoes.textoVazio(textCodUsuario) && !labelDescUsuario.getText().equals("Não cadastrado")) {
            if (modeloUsuarios.getRowCount() != 0) {
                boolean encontrado = false;
                for (int i = 0; i < modeloUsuarios.getRowCount(); i++) {
                    // The duplicate test is an exact, case-sensitive string compare against the
                    // code column. It relies on the focus-lost lookup having already normalised
                    // the typed code.
                    if (modeloUsuarios.getValueAt(i, COLUNA_CODIGO).equals(textCodUsuario.getText())) {
                        encontrado = true;
                        break;
                    }
                }
                if (!encontrado) {
                    // The same row is added here and in the else branch. With an empty table there
                    // is nothing to compare, so the loop is skipped.
                    modeloUsuarios.addLine(new Object[]{textCodUsuario.getText(), labelDescUsuario.getText()});
                }
            } else {
                modeloUsuarios.addLine(new Object[]{textCodUsuario.getText(), labelDescUsuario.getText()});
            }
        }
        textCodUsuario.clear();
        labelDescUsuario.setText("");
        ScreenUtil.requisitarFoco(textCodUsuario);
    }

    public void pressioneiF2() {
        if (textCodUsuario.hasFocus()) {
            buscaUsuario();
        }
    }

    public List<SetorUsuarioVO> getListaUsuarios() {
        return listaUsuarios;
    }

    /**
     * Appends to the existing list without clearing it. Each incoming entry goes into
     * listaUsuarios even when the query finds no user, but a table row is added only when the user
     * exists.
     */
    public void setListaUsuarios(List<SetorUsuarioVO> listaUsuarios) {
        for (SetorUsuarioVO materialUsuarioVO : listaUsuarios) {
            this.listaUsuarios.add(materialUsuarioVO);
            try {
                StringBuilder buf = new StringBuilder();
                buf.append("select u.usr_codigo, u.usr_nome from usuario u ");
                buf.append("where upper(u.usr_codigo)=upper(");
                // The code is upper-cased and escaped before concatenation, and upper() on both
                // sides makes the match case-insensitive.
                buf.append(StringUtil.textoDBEscape(materialUsuarioVO.getCodigoUsuario().toUpperCase()));
                buf.append(") ");

                ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
                if (rs.next()) {
                    // The row shows code and name as stored in the usuario table, not the entry's
                    // own code text.
                    modeloUsuarios.addLine(new Object[]{rs.getString("usr_codigo"), rs.getString("usr_nome")});
                }

            } catch (SQLException e) {
                // A failure shows a message and continues with the next entry; that entry is
                // already in listaUsuarios without a table row.
                Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
            }
        }
    }
}

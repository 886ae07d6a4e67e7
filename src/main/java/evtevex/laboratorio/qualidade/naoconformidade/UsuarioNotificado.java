/*
 * Modal Swing dialog that picks users to be notified and keeps them in a table. A user is found
 * either by typing a code, which is looked up when the field loses focus, or through the search
 * dialog (F2 or the search button), and is then added with the button labelled "OK". Each row
 * holds five values: the user code, the formatted notification date, the formatted read date, a
 * new-row flag and the bean itself. Cancel drops rows still flagged new, while confirm clears
 * every flag and writes the joined codes into the static label given to novaInstancia. Callers
 * preload beans with addListaSetoresUsuario and read them back with getSetoresUsuarioNcf.
 */
package evtevex.laboratorio.qualidade.naoconformidade;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.cadastro.SetorNaoConformidadeUsuarioBean;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

public class UsuarioNotificado extends AbstractDialogoOKCancelar {

    private JLabel labelUsuario = new JLabel("Usuário:");
    private JLabel labelVlrUsuario = new JLabel("");
    private TTextField textCodUser = ComponenteFactory.novoTTextField(20, 3, this);
    private JButton buttonPesquisaUsuario = ComponenteFactory.novoJButton(this, true);
    private JButton buttonAddUsuario = ComponenteFactory.novoJButton("OK", this);

    private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Usuário", "Notificação", "Leitura"});
    private JTable tabela = new JTable(modelo);
    private JScrollPane scrollPane = new JScrollPane(tabela);

    private UsuarioService usuarioService = new UsuarioService();

    private UsuarioVO notificado = null;

    /**
     * True marks rows added since the dialog was last confirmed; rows loaded by
     * addListaSetoresUsuario or confirmed by OK carry the negated value, so Cancel keeps them.
     */
    private static final boolean REGISTRO_NOVO = true;
    /**
     * Row index 3 holds the new-row flag and index 4 holds the bean; both lie past the three
     * column headers given to the model.
     */
    private static final int POSICAO_REGISTRO_NOVO = 3;
    private static final int POSICAO_SETOR_USUARIO = 4;

    /**
     * Static, so every instance shares the label last passed to novaInstancia; confirming with
     * rows present writes to it, so the dialog needs to be built through novaInstancia first.
     */
    private static JLabel notificados = null;

    /**
     * Snapshot of the table's beans, replaced after each add and after Cancel.
     */
    private List<SetorNaoConformidadeUsuarioBean> setorNaoConformidadeUsuarioBeansTemp = new ArrayList<SetorNaoConformidadeUsuarioBean>();
    /**
     * Replaces the shared label on every call; the owner is cast to Frame, so any other owner type
     * throws ClassCastException.
     */
    public static UsuarioNotificado novaInstancia(Object owner, JLabel notificadosDesc) {
        notificados = notificadosDesc;
        return new UsuarioNotificado((Frame) owner);
    }

    public UsuarioNotificado(Frame owner) {
        super(owner, "Usuários notificados");
        montaTela();
    }

    private void montaTela() {
        setSize(new Dimension(500, 300));
        setLocationRelativeTo(getParent());
        setResizable(false);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                ScreenUtil.requisitarFoco(textCodUser);
                super.windowActivated(e);
            }

            @Override
            public void windowOpened(WindowEvent e) {
                ScreenUtil.requisitarFoco(textCodUser);
            }
        });

        setModal(true);
        this.modelo.setColumnSize(new int[]{0, 150, 120}, tabela);
        buttonAddUsuario.setMnemonic(KeyEvent.VK_K);

        JPanel p = getPanelCentral();
        p.setLayout(new GridBagLayout());

        ScreenUtil.setBorda(new JComponent[]{labelVlrUsuario}, new TitledBorder(""));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 0;

        constraints.insets = new Insets(0, 1, 0, 0);
        p.add(labelUsuario, constraints);
        constraints.gridx++;
        textCodUser.setPreferredSize(new Dimension(80, 20));
        textCodUser.setMinimumSize(new Dimension(80, 20));
        p.add(textCodUser, constraints);

        constraints.gridx++;
        constraints.insets = new Insets(0, 0, 0, 0); // Zera Insets;
        buttonPesquisaUsuario.setPreferredSize(new Dimension(20, 20));
        buttonPesquisaUsuario.setMinimumSize(new Dimension(20, 20));
        p.add(buttonPesquisaUsuario, constraints);

        constraints.gridx++;
        constraints.insets = new Insets(0, 1, 0, 0);

        labelVlrUsuario.setPreferredSize(new Dimension(20, 20));
        labelVlrUsuario.setMinimumSize(new Dimension(20, 20));
        // Only the name label gets horizontal fill and weight 1, so it takes the spare width of
        // the first row; the reset below keeps the add button at its fixed size.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        p.add(labelVlrUsuario, constraints);

        constraints.fill = GridBagConstraints.WEST;
        constraints.weightx = 0;
        buttonAddUsuario.setPreferredSize(new Dimension(40, 20));
        buttonAddUsuario.setMinimumSize(new Dimension(40, 20));
        constraints.gridx++;
        p.add(buttonAddUsuario, constraints);

        // Second row: the table spans all five columns of the first row and takes all spare
        // vertical space.
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weighty = 1;
        constraints.gridwidth = 5;
        constraints.fill = GridBagConstraints.BOTH;
        scrollPane.setPreferredSize(new Dimension(50, 50));
        scrollPane.setMinimumSize(new Dimension(50, 50));

        p.add(scrollPane, constraints);

        // Looks up the typed code on focus loss and updates notificado, which the add button
        // requires; if the lookup throws, only an error message is shown and notificado keeps its
        // previous value.
        textCodUser.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                try {
                    if (!Funcoes.textoVazio(textCodUser.getText())) {
                        //Consulta o usuário
                        Set s = usuarioService.loadVO(" where upper(usr_codigo) = upper('" + textCodUser.getText().replace("'", "''") + "')");
                        // Exactly one match is needed; zero or several matches fall to the else
                        // branch, which clears notificado so the add button does nothing.
                        if (s != null && s.size() == 1 && (notificado = (UsuarioVO) s.toArray()[0]) != null) {
                            // Shows the stored form of the code, so typing joao that matches JOAO
                            // leaves JOAO in the field.
                            textCodUser.setText(notificado.getCodigo().toString());
                            labelVlrUsuario.setText(notificado.getNome());
                        } else {
                            notificado = null;
                            labelVlrUsuario.setText("Não cadastrado");
                            textCodUser.selectAll();
                        }
                    } else {
                        notificado = null;
                        labelVlrUsuario.setText("");
                        textCodUser.setText("");
                        textCodUser.selectAll();
                    }
                } catch (Exception e1) {
                    Funcoes.mensagem(null, "Não foi possível consultar o usuário", Funcoes.MENSAGEM_ERRO);
                }
            }
        });

        textCodUser.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaUsuario();
                }
            }
        });

        // Delete removes the selected row after a yes answer whatever its new flag is, so a
        // deleted preloaded row is not brought back by Cancel.
        tabela.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE && tabela.getSelectedRow() > -1) {
                    if (Funcoes.mensagem(UsuarioNotificado.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                        modelo.removeLine(tabela.getSelectedRow());
                    }
                }
            }
        });

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(buttonCancelar)) {
            //Remove os usuários adicionados e não confirmados
            int qtd = modelo.getRowCount() - 1;
            for (int i = qtd; i >= 0; i--) {
                Boolean novo = (Boolean) modelo.getValueAt(i, POSICAO_REGISTRO_NOVO);
                if (novo) {
                    modelo.removeLine(i);
                }
            }
            labelVlrUsuario.setText("");
            textCodUser.setText("");
            notificado = null;
            // After the new rows are dropped, the snapshot holds only the rows that were loaded or
            // previously confirmed.
            setSetorNaoConformidadeUsuarioBeansTemp(getSetoresUsuarioNcf());
            dispose();
        } else if (e.getSource().equals(buttonOK)) {
            // Joins the codes with ", " and cuts the trailing separator: rows A and B give "A, B,
            // " and then "A, B"; with no rows the label keeps its old text.
            StringBuilder usuarioNotificados = new StringBuilder();
            for (int i = 0; i < modelo.getRowCount(); i++) {
                usuarioNotificados.append((String) modelo.getValueAt(i, 0));
                usuarioNotificados.append(", ");
                // Clearing the flag makes a later Cancel keep these rows.
                modelo.setValueAt(!REGISTRO_NOVO, i, POSICAO_REGISTRO_NOVO);
            }
            labelVlrUsuario.setText("");
            textCodUser.setText("");
            notificado = null;
            if (usuarioNotificados.length() > 0) {
                notificados.setText(usuarioNotificados.substring(0, usuarioNotificados.length() - 2));
            }
            dispose();
        } else if (e.getSource().equals(buttonPesquisaUsuario)) {
            pesquisaUsuario();
        } else if (e.getSource().equals(buttonAddUsuario)) {
            // A selected user is required; without one the focus goes back to the code field and
            // nothing is added.
            boolean userEstaAdicionado = false;
            if (notificado == null) {
                ScreenUtil.requisitarFoco(textCodUser);
                return;
            }
            SetorNaoConformidadeUsuarioBean conformidadeUsuarioBean = new SetorNaoConformidadeUsuarioBean();
            conformidadeUsuarioBean.setUsuarioVO(notificado);
            conformidadeUsuarioBean.setDataNotificado(new Date());
            // Duplicates are found by comparing the code column case-insensitively; on a match the
            // fields are cleared and the prepared bean is discarded.
            for (int i = 0; i < modelo.getRowCount(); i++) {
                String codUser = (String) modelo.getValueAt(i, 0);
                if (codUser.equalsIgnoreCase(notificado.getCodigo())) {
                    userEstaAdicionado = true;
                    labelVlrUsuario.setText("");
                    textCodUser.setText("");
                    ScreenUtil.requisitarFoco(textCodUser);
                    break;
                }
            }
            if (!userEstaAdicionado) {
                addNotificado(conformidadeUsuarioBean);
            }
            // Runs after every add attempt, even a rejected duplicate, so the snapshot always
            // matches the table.
            setSetorNaoConformidadeUsuarioBeansTemp(getSetoresUsuarioNcf());
        }
    }

    /**
     * Appends a row flagged new with the current bean, then resets the selection so the next user
     * starts from an empty field.
     */
    private void addNotificado(SetorNaoConformidadeUsuarioBean notificadoUser) {
        if (notificadoUser != null) {
            // The read date is formatted with minutes only when present; otherwise the cell stays
            // null.
            String dataLeitura = null;
            if (notificadoUser.getDataLeitura() != null) {
                dataLeitura = Funcoes.formataData("dd/MM/yyyy HH:mm", notificadoUser.getDataLeitura());
            }
            modelo.addLine(
                    new Object[]{
                            notificadoUser.getUsuarioVO().getCodigo(),
                            Funcoes.formataData(notificadoUser.getDataNotificado()),
                            dataLeitura,
                            REGISTRO_NOVO,
                            notificadoUser
                    });
            notificado = null;
            labelVlrUsuario.setText("");
            textCodUser.setText("");
            ScreenUtil.requisitarFoco(textCodUser);
        }
    }

    private void pesquisaUsuario() {
        // Replaces the selection with the search result; cancelling the search leaves notificado
        // null and clears both fields.
        notificado = (UsuarioVO) usuarioService.pesquisaVO(this, new UsuarioVO(), "Pesquisando usuários notificados", false);
        if (notificado != null) {
            labelVlrUsuario.setText(notificado.getNome());
            textCodUser.setText(notificado.getCodigo());
        } else {
            labelVlrUsuario.setText("");
            textCodUser.setText("");
        }
    }

    /**
     * Returns the beans in table order, including rows added but not yet confirmed.
     */
    public List<SetorNaoConformidadeUsuarioBean> getSetoresUsuarioNcf() {
        List<SetorNaoConformidadeUsuarioBean> list = new ArrayList<SetorNaoConformidadeUsuarioBean>();
        for (int i = 0; i < modelo.getRowCount(); i++) {
            list.add((SetorNaoConformidadeUsuarioBean) modelo.getValueAt(i, POSICAO_SETOR_USUARIO));
        }
        return list;
    }

    /**
     * Loads existing beans flagged as not new; a null list is ignored and rows are appended
     * without a duplicate check, so callers may want limparModeloNotificados first.
     */
    public void addListaSetoresUsuario(List<SetorNaoConformidadeUsuarioBean> list) {
        if (list != null) {
            for (SetorNaoConformidadeUsuarioBean notificadoUser : list) {
                String dataLeitura = null;
                if (notificadoUser.getDataLeitura() != null) {
                    dataLeitura = Funcoes.formataData("dd/MM/yyyy HH:mm", notificadoUser.getDataLeitura());
                }
                modelo.addLine(
                        new Object[]{
                                notificadoUser.getUsuarioVO().getCodigo(),
                                Funcoes.formataData(notificadoUser.getDataNotificado()),
                                dataLeitura,
                                !REGISTRO_NOVO,
                                notificadoUser
                        });
            }
        }
    }

    public void limparModeloNotificados() {
        modelo.clear();
    }

    @Override
    public boolean acaoOk() {
        return true;
    }

    /**
     * Returns the list reference held by the dialog, not a copy.
     */
    public List<SetorNaoConformidadeUsuarioBean> getSetorNaoConformidadeUsuarioBeansTemp() {
        return setorNaoConformidadeUsuarioBeansTemp;
    }

    public void setSetorNaoConformidadeUsuarioBeansTemp(List<SetorNaoConformidadeUsuarioBean> setorNaoConformidadeUsuarioBeansTemp) {
        this.setorNaoConformidadeUsuarioBeansTemp = setorNaoConformidadeUsuarioBeansTemp;
    }
}

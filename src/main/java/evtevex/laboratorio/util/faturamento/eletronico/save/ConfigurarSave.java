/*
 * Swing dialog that edits a provider code, a local folder and a list of users, each paired with a
 * code, and converts them to and from a tag-delimited string. A caller gets it from novaInstancia
 * and may load earlier settings with setXml; Salvar runs validaCampos, sets ok and closes, and
 * getXml then returns the edited state. User rows live twice, as rows of modelo and as UsuarioSave
 * objects in listaUsuarios, and adding, editing, deleting and loading each update both. The name
 * field is filled only by a database lookup that runs when the user field loses focus.
 */
package evtevex.laboratorio.util.faturamento.eletronico.save;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.faturamento.eletronico.Save;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Every action of this dialog comes to actionPerformed here, which picks the branch by comparing
 * the event source with each button.
 */
public class ConfigurarSave extends AbstractDialogoOKCancelar implements ActionListener {

    /**
     * Title that novaInstancia passes to whichever constructor it picks.
     */
    public static String titulo = "Configurando SAVE";
    /**
     * Indexes into modelo's columns. They must follow the header order given to modelo below.
     */
    private static final Integer COLUNA_CODIGO = 0;
    private static final Integer COLUNA_NOME = 1;
    private static final Integer COLUNA_CODIGOSAVE = 2;
    private JLabel labelCodigoPrestador = new JLabel("Código Prestador:");
    private TTextField textPrestador = new TTextField(5, TTextField.INTEIRO);
    private JLabel labelPastaLocal = new JLabel("Pasta local do arquivo:");
    private TTextField textPastaLocal = new TTextField(50, TTextField.TEXTO);
    /**
     * Opens a folder chooser through selecionaPasta.
     */
    private JButton buttonBuscaPasta = ComponenteFactory.novoJButton("...", 'L', this);
    private JPanel panelProfissional = new JPanel();
    private JLabel labelUsuario = new JLabel("Usuário");
    private TTextField textUsuario = new TTextField(50, TTextField.TEXTO);
    private JButton buttonBuscaUsuario = ComponenteFactory.novoJButton("", 'L', this);
    private JLabel labelNome = new JLabel("Nome");
    private TTextField textNome = new TTextField(50, TTextField.TEXTO);
    private JLabel labelCodigoSave = new JLabel("Código no Save");
    private TTextField textCodigoSave = new TTextField(3, TTextField.INTEIRO);
    /**
     * Inner "OK" button of the user panel. It adds or updates one user row and is a different
     * object from getBotaoOK(), the dialog's Salvar button.
     */
    private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'L', this);
    /**
     * Three text columns for code, name and code in the other system. Every row is added as a
     * String array, which is why later reads cast cells to String.
     */
    private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Usuário", "Nome", "Código Save"});
    private JTable tableUsuario = new JTable(modelo);
    /**
     * Kept in step with modelo's rows: a user added, edited or deleted through the table is
     * changed here too.
     */
    private List<UsuarioSave> listaUsuarios = new ArrayList<UsuarioSave>();

    /**
     * Holds the last string given to setXml; getXml builds its result anew from the fields and the
     * table.
     */
    private String xml;

    /**
     * Casts the owner to Frame when it is one and otherwise to Dialog. Any other type fails with
     * ClassCastException before the dialog is built.
     */
    public static ConfigurarSave novaInstancia(Object frame) {
        if (frame instanceof Frame) {
            return new ConfigurarSave((Frame) frame, titulo);
        } else {
            return new ConfigurarSave((Dialog) frame, titulo);
        }
    }

    /**
     * Both constructors build the whole screen right after the superclass sets up the dialog.
     */
    public ConfigurarSave(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    public ConfigurarSave(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    /**
     * Builds a fixed 460x340 dialog with two GridBagLayouts. The central panel holds the provider
     * row, the folder row and the profissionais panel; the inner panel holds a header row, an
     * input row and the table. Listeners are added last, once every component exists.
     */
    private void montaTela() {
        setSize( new Dimension(460, 340) );
        setResizable(false);
        ScreenUtil.centralizar(this);
        setIconImage( ImagemUtils.carregaImagemEvtevex("icone16x16.png").getImage() );
        getPanelCentral().setLayout( new GridBagLayout() );

        // Tab skips the search button and the read-only name, going from user code straight to the
        // code field. F2 or the button opens the search.
        buttonBuscaUsuario.setFocusable(false);
        textNome.setFocusable(false);
        // The inherited OK button becomes "Salvar"; its branch in actionPerformed validates before
        // closing.
        getBotaoOK().setText("Salvar");
        getBotaoOK().setMnemonic('S');

        textPrestador.setPreferredSize(new Dimension(200, 20));
        buttonBuscaPasta.setPreferredSize(new Dimension(30, 18));
        textPastaLocal.setPreferredSize(new Dimension(230, 20));
        panelProfissional.setBorder(new TitledBorder("Profissionais"));
        buttonBuscaUsuario.setPreferredSize(new Dimension(30, 18));
        buttonOK.setPreferredSize(new Dimension(40, 18));
        textUsuario.setPreferredSize(new Dimension(60, 20));
        textNome.setPreferredSize(new Dimension(170, 20));
        textNome.setEditable(false);
        textCodigoSave.setPreferredSize(new Dimension(80, 20));
        modelo.setColumnSize(new int[] { 70, 0, 100 }, tableUsuario);

        Funcoes.imagemPesquisa(buttonBuscaUsuario);

        JScrollPane scroll = new JScrollPane(tableUsuario);
        scroll.setPreferredSize(new Dimension(180, 150));

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;

        getPanelCentral().add(labelCodigoPrestador, c);
        c.gridx++;
        // The provider field spans two columns, so its right edge lines up with the folder field
        // plus its "..." button on the next row.
        c.gridwidth = 2;
        getPanelCentral().add(textPrestador, c);
        c.gridx = 0;
        c.gridwidth = 1;
        c.gridy++;
        getPanelCentral().add(labelPastaLocal, c);
        c.gridx++;
        c.gridwidth = 1;
        getPanelCentral().add(textPastaLocal, c);
        c.gridx++;
        getPanelCentral().add(buttonBuscaPasta, c);

        c.gridy++;
        c.gridx = 0;
        // The profissionais panel spans all three columns of the outer grid.
        c.gridwidth = 3;
        getPanelCentral().add(panelProfissional, c);

        panelProfissional.setLayout( new GridBagLayout() );

        // New constraints for the inner panel, so the outer gridy and gridwidth do not carry over.
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 1, 0, 0);
        panelProfissional.add(labelUsuario,c);
        // Skipping column 1 (the search button's column) puts the Nome label above textNome and
        // the code label above textCodigoSave.
        c.gridx += 2;
        panelProfissional.add(labelNome,c);
        c.gridx += 1;
        panelProfissional.add(labelCodigoSave,c);
        c.gridx = 0;
        c.gridy += 1;
        panelProfissional.add(textUsuario,c);
        c.gridx += 1;
        panelProfissional.add(buttonBuscaUsuario,c);
        c.gridx += 1;
        panelProfissional.add(textNome,c);
        c.gridx += 1;
        panelProfissional.add(textCodigoSave,c);
        c.gridx += 1;
        panelProfissional.add(buttonOK,c);
        c.gridx = 0;
        c.gridy += 1;
        // The table spans all five input columns: user, search button, name, code and inner OK.
        c.gridwidth = 5;
        panelProfissional.add(scroll,c);

        montaListener();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Cancel closes without setting ok. Salvar sets ok and closes only when validaCampos
        // returns true; otherwise the dialog stays open with the error shown.
        if ( e.getSource() == buttonBuscaUsuario ) {
            buscarUsuario();
        } else if ( e.getSource() == buttonCancelar ) {
            dispose();
        } else if ( e.getSource() == buttonOK ) {
            adicionarUsuario();
        } else if ( e.getSource() == buttonBuscaPasta ) {
            selecionaPasta();
        } else if ( e.getSource() == getBotaoOK() && validaCampos() ) {
            ok = true;
            dispose();
        }

    }

    /**
     * Checks the provider, the folder and then the table, in that order. The first failure shows
     * an error, focuses the related field and returns false. The user check counts table rows, not
     * listaUsuarios.
     */
    private boolean validaCampos() {
        if( Funcoes.textoVazio(textPrestador.getText()) ) {
            Funcoes.mensagem(this, "Código do Prestador não informado.", Funcoes.MENSAGEM_ERRO);
            ScreenUtil.requisitarFoco(textPrestador);
            return false;
        } else if( Funcoes.textoVazio(textPastaLocal.getText()) ) {
            Funcoes.mensagem(this, "Pasta local não informado.", Funcoes.MENSAGEM_ERRO);
            ScreenUtil.requisitarFoco(textPastaLocal);
            return false;
        } else if( modelo.getRowCount() == 0 ) {
            Funcoes.mensagem(this, "Nenhum usuário informado.", Funcoes.MENSAGEM_ERRO);
            ScreenUtil.requisitarFoco(textUsuario);
            return false;
        }
        return true;
    }

    /**
     * F2 in the user field opens the search, and leaving that field looks the user up. A double
     * click or Space on a row copies it into the edit fields. Delete removes the selected row
     * after confirmation.
     */
    private void montaListener() {
        textUsuario.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if ( e.getKeyCode() == KeyEvent.VK_F2 )
                    buscarUsuario();
            }
        });

        textUsuario.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                selecionaUsuario();
            }
        });

        tableUsuario.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Copies the clicked row into the edit fields. Pressing the inner OK after
                // changing the code then updates this user instead of adding a second row.
                if ( e.getClickCount() == 2 ) {
                    int row = tableUsuario.getSelectedRow();
                    if ( row >= 0 ) {
                        String codigoUsuario = modelo.getValueAt(row, 0).toString();
                        String nomeUsuario = modelo.getValueAt(row, 1).toString();
                        String codigoSave = modelo.getValueAt(row, 2).toString();
                        textUsuario.setText(codigoUsuario);
                        textNome.setText(nomeUsuario);
                        textCodigoSave.setText(codigoSave);
                    }
                }
            }
        });

        tableUsuario.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Deletes only on YES_OPTION to the confirmation. The row is removed from the table
                // and the entry with the same code from listaUsuarios. If no entry matches,
                // remove(null) leaves the list unchanged, because no path shown here adds null.
                if ( e.getKeyCode() == KeyEvent.VK_DELETE ) {
                    int row = ((JTable)e.getSource()).getSelectedRow();
                    if ( row >= 0 ) {
                        int resp = Funcoes.mensagem(Laboratorio.getInstancia(), "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA);
                        if ( resp == JOptionPane.YES_OPTION ) {
                            // The code is read before removeLine, while the row still holds this
                            // user, so the matching list entry can be found.
                            String codigoUsuario = (String)modelo.getValueAt(row, COLUNA_CODIGO);
                            modelo.removeLine(row);
                            UsuarioSave usuarioSave = null;
                            for (UsuarioSave usrSave : listaUsuarios) {
                                if ( codigoUsuario != null && codigoUsuario.equals(usrSave.getCodigoUsuario()) ) {
                                    usuarioSave = usrSave;
                                    break;
                                }
                            }
                            listaUsuarios.remove(usuarioSave);
                            return;
                        }
                    }
                } else if ( e.getKeyCode() == KeyEvent.VK_SPACE ) {
                    // Space does the same as a double click: it loads the selected row for
                    // editing.
                    int row = tableUsuario.getSelectedRow();
                    if ( row >= 0 ) {
                        String codigoUsuario = modelo.getValueAt(row, 0).toString();
                        String nomeUsuario = modelo.getValueAt(row, 1).toString();
                        String codigoSave = modelo.getValueAt(row, 2).toString();
                        textUsuario.setText(codigoUsuario);
                        textNome.setText(nomeUsuario);
                        textCodigoSave.setText(codigoSave);
                    }
                }
            }
        });
    }

    /**
     * Requires a name rather than a code. The name is filled only when selecionaUsuario finds the
     * user, so a code that is not in the database cannot be added. A code already in the table is
     * updated in place, for example a row ANA with code 12 becomes 15 in both the table and the
     * list. Any other code is appended.
     */
    private void adicionarUsuario() {
        if ( Funcoes.textoVazio(textNome) ) {
            Funcoes.mensagem(this, "O código de usuário deve ser informado.", Funcoes.MENSAGEM_ERRO);
            ScreenUtil.requisitarFoco(textUsuario);
            return;
        } else if ( Funcoes.textoVazio(textCodigoSave) ) {
            Funcoes.mensagem(this, "O código de cadastro no sistema Save deve ser informado", Funcoes.MENSAGEM_ERRO);
            ScreenUtil.requisitarFoco(textCodigoSave);
            return;
        }

        boolean inclusao = true;
        for ( int i=0; i<tableUsuario.getRowCount(); i++ ) {
            String usuario = (String)tableUsuario.getValueAt(i, COLUNA_CODIGO);
            // Case-sensitive match. selecionaUsuario has already replaced the typed code with the
            // stored spelling, so "ana" typed for user ANA still matches the row.
            if ( textUsuario.getText().equals(usuario) ) {
                modelo.setValueAt(textCodigoSave.getText(), i, COLUNA_CODIGOSAVE);
                for ( int j=0; j<listaUsuarios.size(); j++ ) {
                    UsuarioSave usuarioSave = listaUsuarios.get(j);
                    if ( usuarioSave.getCodigoUsuario().equals(usuario) ) {
                        usuarioSave.setCodigoSave(textCodigoSave.getText());
                        listaUsuarios.set(j, usuarioSave);
                        // Only a matching entry in listaUsuarios turns inclusao off. A code
                        // present in the table but absent from the list would be appended again.
                        inclusao = false;
                        break;
                    }
                }
            }
        }

        if ( inclusao )
            adicionarTabela();

        // The fields are cleared whether a row was added or updated, ready for the next user.
        limpaPanelProfissional();
    }

    /**
     * Builds one UsuarioSave from the three fields and appends it to the list and the table
     * together, keeping the two in step.
     */
    private void adicionarTabela() {
        UsuarioSave usuarioSave = new UsuarioSave();
        usuarioSave.setCodigoSave(textCodigoSave.getText());
        usuarioSave.setCodigoUsuario(textUsuario.getText());
        usuarioSave.setNomeUsuario(textNome.getText());
        listaUsuarios.add(usuarioSave);
        modelo.addLine( new String[]{ usuarioSave.getCodigoUsuario(), usuarioSave.getNomeUsuario(), usuarioSave.getCodigoSave() });
    }

    private void limpaPanelProfissional() {
        textUsuario.clear();
        textNome.clear();
        textCodigoSave.clear();
        ScreenUtil.requisitarFoco(textUsuario);
    }

    /**
     * Runs on focus loss from the user field. A blank field makes no query. The code is matched
     * without regard to case; on a hit the name is filled and the typed code is replaced by the
     * stored one (typed "ana" becomes "ANA"). A miss clears the name, which makes adicionarUsuario
     * refuse the entry. No query runs when Conexao gives no Statement.
     */
    private void selecionaUsuario() {
        if ( textUsuario.getText().trim().length() > 0 ) {
            Statement st = Conexao.getStatement();
            if ( st != null ) {
                try {
                    // The value from getTextDBEscape is put into the SQL text where a literal
                    // would go, so the query depends on how that method quotes the input.
                    ResultSet rs = Conexao.executeQuery(st, "select usr_codigo, usr_nome from usuario where "
                                                    + " upper(usr_codigo)=upper(" + textUsuario.getTextDBEscape() + ") ");
                    if ( rs.next() ) {
                        textNome.setText(rs.getString("usr_nome"));
                        textUsuario.setText(rs.getString("usr_codigo"));
                    } else {
                        textNome.clear();
                    }
                } catch (SQLException sqlex) {
                    Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
                }
            }
        }
    }

    /**
     * Allows only directories. If the chooser is cancelled, path stays empty and the field keeps
     * its earlier folder.
     */
    private void selecionaPasta() {
        String path = "";
        JFileChooser file = ComponenteFactory.novoJFileChooser();
        file.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
        if ( file.showSaveDialog(this) == JFileChooser.APPROVE_OPTION )
            path = file.getSelectedFile().getAbsolutePath();
        if ( !Funcoes.textoVazio(path) )
            textPastaLocal.setText(path);
    }

    /**
     * Sets only the code from the search result, or nothing when the search returns null. Focus
     * then goes back to the user field, so the name is filled by selecionaUsuario when focus next
     * leaves it.
     */
    private void buscarUsuario() {
        Hashtable resultado = Pesquisas.usuario(this, true);
        if ( resultado != null ) {
            textUsuario.setText(resultado.get("usr_codigo").toString());
        }

        textUsuario.requestFocus();
    }

    /**
     * Builds a faturamentoEletronico element holding protocolo, codigoPrestador, pastaLocal and
     * listaUsuarios. Field text is appended as typed.
     */
    public String getXml() {
        StringBuilder xml = new StringBuilder( "<faturamentoEletronico>" );
        xml.append("<").append( "protocolo" ).append(">").append( Save.getNomeProtocolo() )
                .append("</").append( "protocolo" ).append(">");
        xml.append( "<" ).append( "codigoPrestador" ).append( ">" ).append( textPrestador.getText() )
                .append( "</" ).append( "codigoPrestador" ).append( ">" );
        xml.append( "<" ).append( "pastaLocal" ).append( ">" ).append( textPastaLocal.getText() )
                .append("</").append( "pastaLocal" ).append( ">" );

        xml.append( "<" ).append( "listaUsuarios" ).append( ">" );
        // Each table row becomes one usuariosSave element. Its usuarioSave, nomeUsuarioSave and
        // codigoSave children are left out when that cell is empty, for example a row with no name
        // yields only the user and code children.
        for ( int i=0; i<modelo.getRowCount(); i++ ) {
            String usuario = (String)tableUsuario.getValueAt(i, COLUNA_CODIGO);
            xml.append( "<" ).append( "usuariosSave" ).append( ">" );
            if ( !Funcoes.textoVazio(usuario) ) {
                xml.append( "<" ).append( "usuarioSave" ).append( ">" ).append( usuario )
                        .append( "</" ).append( "usuarioSave" ).append( ">" );
            }
            String nome = (String)tableUsuario.getValueAt(i, COLUNA_NOME);
            if ( !Funcoes.textoVazio(nome) ) {
                xml.append( "<" ).append( "nomeUsuarioSave" ).append( ">" ).append( nome )
                        .append( "</" ).append( "nomeUsuarioSave" ).append( ">" );
            }
            String codigoSave = (String)tableUsuario.getValueAt(i, COLUNA_CODIGOSAVE);
            if ( !Funcoes.textoVazio(codigoSave) ) {
                xml.append( "<" ).append( "codigoSave" ).append( ">" ).append( codigoSave )
                        .append( "</" ).append( "codigoSave" ).append( ">" );
            }
            xml.append("</").append( "usuariosSave" ).append( ">" );
        }
        xml.append( "</" ).append( "listaUsuarios" ).append( ">" );

        xml.append( "</faturamentoEletronico>" );
        return xml.toString();
    }

    /**
     * Loads settings only when the string is not empty. Users are appended to whatever the table
     * and list already hold, so calling it again adds a second copy of each row.
     */
    public void setXml(String xml) {
        this.xml = xml;
        if ( !Funcoes.textoVazio(xml) ) {
            textPrestador.setText(StringUtil.getValor(xml, "codigoPrestador"));
            String pasta = StringUtil.getValor(xml, "pastaLocal");
            // Collapses each run of backslashes into one, so a stored "C:\\dados" with a doubled
            // separator shows as "C:\dados".
            pasta = pasta.replaceAll("\\\\+", Matcher.quoteReplacement("\\"));
            textPastaLocal.setText(pasta);

            String usuarios = StringUtil.getValor(xml, "listaUsuarios");
            // cada trecho entre as tags usuariosSave contém os dados de um usuário
            String[] listUsuarios = usuarios.split("usuariosSave");
            String usr, nome, codigoSave;
            UsuarioSave usuarioSave;
            String usuario;

            for ( int i=0; i<listUsuarios.length; i++ ) {
                usuario = listUsuarios[i];

                usr = StringUtil.getValor(usuario, "usuarioSave");
                nome = StringUtil.getValor(usuario, "nomeUsuarioSave");
                codigoSave = StringUtil.getValor(usuario, "codigoSave");

                // Fragments without a user code, including the leftover tag pieces, are skipped,
                // so only real user entries reach the list and the table.
                if ( !Funcoes.textoVazio(usr) ) {
                    usuarioSave = new UsuarioSave();
                    usuarioSave.setCodigoSave(codigoSave);
                    usuarioSave.setCodigoUsuario(usr);
                    usuarioSave.setNomeUsuario(nome);
                    listaUsuarios.add(usuarioSave);
                    modelo.addLine( new String[]{ usr, nome, codigoSave });
                }
            }
        }
    }
}

/*
 * Lets the user pick one import field under a root element named "SuperExame", either from a
 * sorted flat table on the "Simplificado" tab or by checking a node on the "Complexo" tree tab,
 * and keeps the two views in step. iniciar creates the table model first, then either loads the
 * first desmembramento entry through carregaCamposDesm or loads the single root it was given. Both
 * routes call carregarArvore, which adds extra child elements, builds the tree and fills the
 * campos map that becomes the table rows. setCampoSelecionado parses a stored string and marks the
 * matching row and node, acaoOk builds the chosen path string, and getCampoSelecionado can append
 * "#" plus the parent material. The fields arvore, superExame and campos are replaced each time a
 * root is loaded.
 */
package evtevex.laboratorio.util.parsers.maricondi;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;
import evtevex.laboratorio.util.parsers.pardini.resultado.CamposRelacionamentoHPardiniUtil;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardiniImpl;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DialogoCamposImportacaoMaricondi extends DialogoCamposImportacaoSelecionavel
{
    /**
     * Tree of NoArvore nodes rebuilt by carregarArvore; setCampoSelecionado and acaoOk read it, so
     * iniciar must have run first.
     */
    private JTree arvore;
    /**
     * Current root element; its name must be "SuperExame", and carregaCamposDesm replaces it
     * whenever the combo selection changes.
     */
    private ElementoHPardini superExame;
    /**
     * Path string of the chosen field, possibly followed by "@" and an exam code; empty means
     * nothing is chosen.
     */
    private String campoSelecionado = "";
    /**
     * Tab 0 holds the table and tab 1 the tree; many branches below depend on which index is
     * selected.
     */
    private JTabbedPane abaCampos;

    /**
     * Maps a leaf's path string to {field suffix, description}; the table rows are built from it
     * after each carregarArvore call.
     */
    private HashMap<String, String[]> campos;

    /**
     * Returns null when pai is neither a Frame nor a Dialog, which includes null.
     */
    public static DialogoCamposImportacaoMaricondi novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> examesDesm)
    {
        if(pai instanceof Frame)
        {
            return new DialogoCamposImportacaoMaricondi((Frame) pai, camposImportacao, examesDesm);
        }
        else if(pai instanceof Dialog)
        {
            return new DialogoCamposImportacaoMaricondi((Dialog) pai, camposImportacao, examesDesm);
        }
        return null;
    }

    public DialogoCamposImportacaoMaricondi(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> examesDesm)
    {
        super(pai, "Seleção de campo de importação do lab. Maricondi", camposImportacao, examesDesm);
    }

    public DialogoCamposImportacaoMaricondi(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> examesDesm)
    {
        super(pai, "Seleção de campo de importação do lab. Maricondi", camposImportacao, examesDesm);
    }

    /**
     * The model, table and scroll must exist before any root is loaded, because carregarArvore
     * adds listeners to table and the first tab shows scroll.
     */
    @Override
    public void iniciar(Object camposImportacao)
    {
        modelo = new ModeloGridTable(new String[]{"Descrição"});
        table = ComponenteFactory.novoJTable(modelo, new int[]{0});
        scroll = new JScrollPane(table);
        getPanelCentral().setLayout(new BorderLayout());

        if(getListaExamesDesmLabExterno() != null && !getListaExamesDesmLabExterno().isEmpty())
        {
            // Each exam code becomes a combo item and a key in getMapTabs; a repeated code
            // overwrites the earlier map entry.
            for(CamposImportacao campo : getListaExamesDesmLabExterno())
            {
                getComboDesm().addItem(campo.getCodigoExame());
                getMapTabs().put(campo.getCodigoExame(), campo);
            }
            // Shows the first entry until the user picks another code in the combo.
            carregaCamposDesm(getListaExamesDesmLabExterno().get(0));
            getComboDesm().setBorder(new TitledBorder("Desmembramento"));
            getPanelCentral().add(getComboDesm(), BorderLayout.NORTH);
            getPanelCentral().add(abaCampos, BorderLayout.CENTER);
        }
        else
        {
            // Without desmembramento entries the argument itself is the root, and it must be an
            // ElementoHPardini named "SuperExame".
            Funcoes.validarInstanciaDe(ElementoHPardini.class, camposImportacao, "camposImportacao");
            superExame = (ElementoHPardini) camposImportacao;
            if(!superExame.getNome().equals("SuperExame"))
            {
                throw new IllegalArgumentException("A raiz dos campos de importação não é o elemento SuperExame do XML do H. Pardini");
            }

            abaCampos = new JTabbedPane();
            getPanelCentral().setLayout(new BorderLayout());
            getPanelCentral().add(abaCampos, BorderLayout.CENTER);

            abaCampos.addTab("Simplificado", scroll);
            // carregarArvore must run before the loop below, because it is what fills campos.
            abaCampos.addTab("Complexo", new JScrollPane(carregarArvore()));

            // linha vazia que, após a ordenação, recebe a descrição "Nenhum".
            modelo.addLine(new String[]{"", ""});
            for(String key : campos.keySet())
            {
                String[] linha = new String[2];
                String[] lin = campos.get(key);
                // Row text is the description followed by the field suffix, e.g. {" do campo
                // Valor2", "Resultado1 do item HB"} gives "Resultado1 do item HB do campo Valor2";
                // the path key is kept in column 1.
                linha[0] = lin[1].concat(lin[0]);
                linha[1] = key;
                modelo.addLine(linha);
            }
            modelo.ordenarColuna(0);
            modelo.setValueAt("Nenhum", 0, 0);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

            getPanelCentral().add(abaCampos, BorderLayout.CENTER);
        }

        // Switching exam codes reloads the root, tree, campos and table for that code;
        // campoSelecionado is left as it was.
        getComboDesm().addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                CamposImportacao campo = getMapTabs().get(getComboDesm().getSelectedItem());
                carregaCamposDesm(campo);
            }
        });


        // The size is set before centering, because centering uses the dialog's size.
        setSize(new Dimension(400, 500));
        ScreenUtil.centralizar(this);
    }

    /**
     * With tab 0 active and a row selected, a field containing "@" gets "#" plus the selected
     * entry's parent material when desmembramento entries exist, e.g. "path@X" becomes
     * "path@X#material". A field without "@" is returned as is, and an empty field gives "". On
     * the tree tab, or with no row selected, "#material" is added whenever entries exist and the
     * field is not empty.
     */
    @Override
    public String getCampoSelecionado()
    {
        if(table.getSelectedRow() > -1 && abaCampos.getSelectedIndex() == 0)
        {
            String exameDesmSelecionado = getListaExamesDesmLabExterno() != null && !getListaExamesDesmLabExterno().isEmpty() ? "@" + getComboDesm().getSelectedItem() : "";

            if(!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("@"))
            {
                if(getListaExamesDesmLabExterno() != null && !getListaExamesDesmLabExterno().isEmpty())
                {
                    return campoSelecionado + "#" + getMapTabs().get(getComboDesm().getSelectedItem().toString()).getMaterialPaiDesm();
                }
                return campoSelecionado;
            }
            else if(!Funcoes.textoVazio(campoSelecionado))
            {
                return campoSelecionado;
            }
            return "";
        }
        else
        {
            if(getListaExamesDesmLabExterno() != null && !getListaExamesDesmLabExterno().isEmpty() && !Funcoes.textoVazio(campoSelecionado))
            {
                return campoSelecionado + "#" + getMapTabs().get(getComboDesm().getSelectedItem().toString()).getMaterialPaiDesm();
            }
            return campoSelecionado;
        }
    }

    /**
     * A null argument is rejected by validarNaoNull.
     */
    @Override
    public void setCampoSelecionado(String campoSelecionado)
    {
        Funcoes.validarNaoNull(campoSelecionado, "campo");

        // For "path@code#material" the path is kept, the code selects the combo item and the
        // material is discarded. For example, "A@B#C" splits on "@" into "A" and "B#C", and then
        // on "#" into "B" and "C".
        if(!Funcoes.textoVazio(campoSelecionado) && (campoSelecionado.contains("@") && campoSelecionado.contains("#")))
        {
            Scanner scanner = new Scanner(campoSelecionado).useDelimiter("\\@");
            campoSelecionado = scanner.next();
            scanner = new Scanner(scanner.next()).useDelimiter("\\#");
            String exameDesmSelecionado = scanner.next();
            scanner.next();
            getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
        }
        else if(!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("#"))
        {
            // For "path#text" without "@", the text after the first "#" is used as the combo item
            // and the path before it is trimmed.
            String exameDesmSelecionado = campoSelecionado.split("#")[1];
            campoSelecionado = campoSelecionado.split("#")[0].trim();
            getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
        }

        // Stores the stripped path, then brings the table row and the tree node in line with it.
        this.campoSelecionado = campoSelecionado;

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) arvore.getModel().getRoot();
        ElementoHPardini ele = CamposRelacionamentoHPardiniUtil.getCampoDoSuperExame(superExame, campoSelecionado);

        setRowCampoSelecionado(campoSelecionado);
        selecionarCampo(node, ele);
    }

    /**
     * The tree is only cleared here while the table tab is active. The table row whose column 1
     * matches campo is then selected, and the current selection is left alone when no row matches.
     */
    private void setRowCampoSelecionado(String campo)
    {
        TreeNode treeNode = (DefaultMutableTreeNode) arvore.getModel().getRoot();
        // na aba simplificada, desmarca na árvore o nó checado que não corresponde ao campo
        if(abaCampos.getSelectedIndex() == 0)
        {
            desmarcaTodos(treeNode, campo);
        }

        if(modelo.getRowCount() > 0)
        {
            int row = modelo.localizar(1, campo);
            if(row > -1)
            {
                table.setRowSelectionInterval(row, row);
            }
        }

    }

    /**
     * Depth-first walk that unchecks the first checked node whose path string differs from campo.
     * The break ends the scan of that level, which is enough while at most one node is checked.
     */
    private void desmarcaTodos(TreeNode treeNode, String campo)
    {
        for(Enumeration en = treeNode.children(); en.hasMoreElements(); )
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            NoArvore noArvore = (NoArvore) node.getUserObject();
            if(noArvore.checado && !campo.equals(CamposRelacionamentoHPardiniUtil.getStringCaminhoDeCampoSelecionado(getCaminhoSelecionado(node))))
            {
                noArvore.checado = false;
                break;
            }
            desmarcaTodos(node, campo);
        }

    }


    @Override
    protected boolean acaoOk()
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) arvore.getModel().getRoot();
        // Suffix is "@" followed by the selected combo item, or "" when there are no
        // desmembramento entries.
        String exameDesmSelecionado = getListaExamesDesmLabExterno() != null && !getListaExamesDesmLabExterno().isEmpty() ? "@" + getComboDesm().getSelectedItem() : "";

        if(abaCampos.getSelectedIndex() == 0)
        {
            if(Funcoes.textoVazio(campoSelecionado))
            {
                if(table.getSelectedRow() > -1)
                {
                    campoSelecionado = modelo.getValueAt(table.getSelectedRow(), 1).toString();
                }
            }
            else if(!campoSelecionado.contains("@"))
            {
                campoSelecionado = campoSelecionado + exameDesmSelecionado;
            }
        }
        else if(verificaSeTemNoChecado(node))
        {
            DefaultMutableTreeNode selecionado = getTreeNodeSelecionado(node);
            if(selecionado != null)
            {
                campoSelecionado = CamposRelacionamentoHPardiniUtil.getStringCaminhoDeCampoSelecionado(getCaminhoSelecionado(selecionado)) + exameDesmSelecionado;
            }
        }
        else
        {
            campoSelecionado = "";
        }

        return true;
    }

    /**
     * The search starts at the children, so the root node's own flag is never looked at.
     */
    private boolean verificaSeTemNoChecado(TreeNode node)
    {
        for(Enumeration en = node.children(); en.hasMoreElements(); )
        {
            DefaultMutableTreeNode filho = (DefaultMutableTreeNode) en.nextElement();
            NoArvore noArvore = (NoArvore) filho.getUserObject();
            if(noArvore.checado || verificaSeTemNoChecado(filho))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the root-to-node path to its elements; index 0 is the root element.
     */
    private ElementoHPardini[] getCaminhoSelecionado(DefaultMutableTreeNode noSelecionado)
    {
        TreeNode[] path = noSelecionado.getPath();
        ElementoHPardini[] caminho = new ElementoHPardini[path.length];
        for(int i = 0; i < path.length; i++)
        {
            caminho[i] = ((NoArvore) ((DefaultMutableTreeNode) path[i]).getUserObject()).elemento;
        }

        return caminho;
    }

    /**
     * Returns the first checked node in depth-first pre-order. The assignment inside the condition
     * replaces filho with the checked descendant that was found, so the node returned can be deep
     * in the tree.
     */
    private DefaultMutableTreeNode getTreeNodeSelecionado(DefaultMutableTreeNode node)
    {
        for(Enumeration en = node.children(); en.hasMoreElements(); )
        {
            DefaultMutableTreeNode filho = (DefaultMutableTreeNode) en.nextElement();
            NoArvore noArvore = (NoArvore) filho.getUserObject();
            if(noArvore.checado || (filho = getTreeNodeSelecionado(filho)) != null)
            {
                return filho;
            }
        }
        return null;
    }

    private DefaultMutableTreeNode getTreeNode(DefaultMutableTreeNode node)
    {
        for(Enumeration en = node.children(); en.hasMoreElements(); )
        {
            DefaultMutableTreeNode filho = (DefaultMutableTreeNode) en.nextElement();
            if((filho = getTreeNode(filho)) != null)
            {
                return filho;
            }
        }
        return null;
    }

    /**
     * Triggered by space or a double click. Only nodes marked checavel toggle, and the checked
     * flags are changed directly on the NoArvore objects.
     */
    private void checarNoSelecionado()
    {
        TreePath path = arvore.getSelectionPath();
        if(path != null && path.getLastPathComponent() instanceof DefaultMutableTreeNode)
        {
            NoArvore noArvore = (NoArvore) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if(noArvore.checavel)
            {
                noArvore.checado = !noArvore.checado;

                // On the table tab, the toggled node's path becomes the field even when the node
                // was just unchecked.
                if(abaCampos.getSelectedIndex() == 0)
                {
                    setCampoSelecionado(CamposRelacionamentoHPardiniUtil.getStringCaminhoDeCampoSelecionado(getCaminhoSelecionado((DefaultMutableTreeNode) path.getLastPathComponent())));
                }

                // Clears one other checked node so that a single node stays checked.
                removerChecagemDeOutroNo((TreeNode) arvore.getModel().getRoot(), noArvore);

                if(abaCampos.getSelectedIndex() == 1)
                {
                    // On the tree tab, the table row follows the node; unchecking passes "", which
                    // is the key of the "Nenhum" row.
                    setRowCampoSelecionado(noArvore.checado ? CamposRelacionamentoHPardiniUtil.getStringCaminhoDeCampoSelecionado(getCaminhoSelecionado((DefaultMutableTreeNode) path.getLastPathComponent())) : "");
                }

                // The flags change without tree model events, so the tree is repainted here to
                // show the new check state.
                arvore.revalidate();
                arvore.repaint();
            }
        }
    }

    /**
     * Nodes are compared by identity. The first other checked node found depth-first is unchecked,
     * and the break stops the rest of that level.
     */
    private void removerChecagemDeOutroNo(TreeNode treeNode, NoArvore novoChecado)
    {
        for(Enumeration en = treeNode.children(); en.hasMoreElements(); )
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            NoArvore noArvore = (NoArvore) node.getUserObject();
            if(noArvore != novoChecado && noArvore.checado)
            {
                noArvore.checado = false;
                break;
            }
            removerChecagemDeOutroNo(node, novoChecado);
        }
    }

    /**
     * Finds the node whose element is the very same object as elemento. It checks that node,
     * clears other checked nodes within its own subtree, syncs the table row, then selects the
     * node and scrolls to it. Each ancestor expands its own path while the recursion returns, and
     * true means the node was found.
     */
    private boolean selecionarCampo(DefaultMutableTreeNode node, ElementoHPardini elemento)
    {
        NoArvore noArvore = (NoArvore) node.getUserObject();
        if(elemento == noArvore.elemento)
        {
            noArvore.checado = true;
            removerChecagemDeOutroNo(node, noArvore);
            setRowCampoSelecionado(campoSelecionado);

            TreePath path = getTreePath(node.getPath());
            arvore.setSelectionPath(path);
            arvore.scrollPathToVisible(path);
            return true;
        }

        for(Enumeration en = node.children(); en.hasMoreElements(); )
        {
            DefaultMutableTreeNode filho = (DefaultMutableTreeNode) en.nextElement();
            if(selecionarCampo(filho, elemento))
            {
                arvore.expandPath(getTreePath(node.getPath()));
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds a TreePath from the root-first node array; the array must not be empty.
     */
    private TreePath getTreePath(TreeNode[] path)
    {
        TreePath treePath = new TreePath(path[0]);
        for(int i = 1; i < path.length; i++)
        {
            treePath = treePath.pathByAddingChild(path[i]);
        }
        return treePath;
    }

    /**
     * Extra children "ValorReferenciaBlocoTexto" and "Grafico" are added to the root, and
     * "Observacao" to every "Exame" element, before the nodes are built so that they show up as
     * leaves. addCampo skips an element that already has the child, so loading the same root again
     * adds no duplicates.
     */
    private JTree carregarArvore()
    {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new NoArvore(superExame));
        addCampo(superExame, "SuperExame", "ValorReferenciaBlocoTexto");
        addCampo(superExame, "SuperExame", "Grafico");
        carregarFilhos(node, superExame.getFilhos());

        // campos is replaced, not merged, so only fields of the current root remain after a
        // reload.
        campos = new HashMap<String, String[]>();
        getCamposSimplificado(node, "");
        arvore = new JTree(node);

        arvore.setCellRenderer(new CamposImportacaoRenderer());
        arvore.setRowHeight(18);

        arvore.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                if(e.getKeyCode() == KeyEvent.VK_SPACE)
                {
                    checarNoSelecionado();
                }
            }
        });

        arvore.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if(e.getClickCount() == 2)
                {
                    checarNoSelecionado();
                }
            }
        });

        // A click or space on the table selects the key in column 1 of the selected row, which
        // also marks the matching tree node.
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                setCampoSelecionado(modelo.getValueAt(table.getSelectedRow(), 1).toString());
            }
        });
        table.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                if(e.getKeyCode() == KeyEvent.VK_SPACE)
                {
                    setCampoSelecionado(modelo.getValueAt(table.getSelectedRow(), 1).toString());
                }
            }
        });

        return arvore;
    }


    /**
     * Walks the tree and adds a campos entry for each leaf that qualifies. itemNome is taken from
     * the nearest node named like "X (Y)", and once reassigned it also stays in effect for later
     * siblings on the same level.
     */
    private void getCamposSimplificado(DefaultMutableTreeNode nodeCampos, String itemNome)
    {
        for(Enumeration en = nodeCampos.children(); en.hasMoreElements(); )
        {
            DefaultMutableTreeNode filho = (DefaultMutableTreeNode) en.nextElement();
            NoArvore noArvore = (NoArvore) filho.getUserObject();
            // nome do item entre parênteses no nome do nó
            int ini = noArvore.nome.indexOf("(");
            // The name must end in ")". For example, "Hemograma (HB)" has "(" at index 10 and
            // length 14, so substring(11, 13) gives "HB".
            if(ini > 1 && noArvore.nome.contains(")"))
                itemNome = noArvore.nome.substring(ini + 1, noArvore.nome.length() - 1);

            if(!filho.isLeaf())
            {
                getCamposSimplificado(filho, itemNome);
            }
            else
            {
                String s = CamposRelacionamentoHPardiniUtil.getStringCaminhoDeCampoSelecionado(getCaminhoSelecionado(filho));
                StringBuilder desc = new StringBuilder();

                // The path is split on "|" and ";", and its last segment on ":". For example,
                // "Valor:id=2" gives " do campo Valor2", "Valor" alone gives " do campo Valor",
                // and "Observacao" gives an empty suffix.
                String[] fields = s.replace("|", ";").split(";");
                String[] campo = fields[fields.length - 1].split(":");

                String idRes = "";
                String idLin = "";

                if(campo.length > 1 && campo[1].contains("="))
                {
                    campo[0] = " do campo ".concat(campo[0]).concat(campo[1].split("=")[1]);
                }
                else if(!campo[0].equalsIgnoreCase("Observacao"))
                {
                    campo[0] = " do campo ".concat(campo[0]);
                }
                else
                {
                    campo[0] = "";
                }

                // Reads the ids from segments such as "Resultado:idResultado=3", which gives "3";
                // when several segments match, the last one wins.
                for(String st : fields)
                {
                    if(st.contains("Resultado:idResultado="))
                    {
                        idRes = st.split("=")[1];
                    }
                    if(st.contains("Linha:idLinha="))
                    {
                        idLin = st.split("=")[1];
                    }

                }

                // Only paths that contain "Exame:" and contain neither "Nome" nor "Metodo"
                // anywhere become table rows. A "Linha" path takes priority, e.g. "Linha2 do
                // ValorDeReferencia", then "ValorDeReferencia", then "Resultado3".
                if(s.contains("Exame".concat(":")) && !s.contains("Nome") && !s.contains("Metodo"))
                {
                    if(s.contains("Linha".concat(":")))
                    {
                        desc.append("Linha").append(idLin).append(" do ");
                        if(s.contains("ValorDeReferencia".concat("|")))
                        {
                            desc.append("ValorDeReferencia");
                        }
                    }
                    else if(s.contains("ValorDeReferencia".concat("|")))
                    {
                        desc.append("ValorDeReferencia");
                    }
                    else if(s.contains("Resultado".concat(":")))
                    {
                        desc.append("Resultado").append(idRes);
                    }

                    if(!Funcoes.textoVazio(itemNome))
                    {
                        desc.append(" do item ").append(itemNome);
                    }

                    // Fallback when nothing above matched, e.g. "Grafico do Exame".
                    if(Funcoes.textoVazio(desc.toString()))
                    {
                        desc.append(noArvore.nome).append(" do ").append("Exame");
                    }

                    campos.put(CamposRelacionamentoHPardiniUtil.getStringCaminhoDeCampoSelecionado(getCaminhoSelecionado(filho)), new String[]{campo[0], desc.toString()});
                }
            }
        }
    }

    /**
     * Nodes follow the element order. "Observacao" is added to each "Exame" element before its
     * children are read, so it becomes one of its leaves.
     */
    private void carregarFilhos(DefaultMutableTreeNode node, List<ElementoHPardini> filhos)
    {
        for(ElementoHPardini filho : filhos)
        {
            DefaultMutableTreeNode noFilho = new DefaultMutableTreeNode(new NoArvore(filho));
            addCampo(filho, "Exame", "Observacao");
            carregarFilhos(noFilho, filho.getFilhos());
            node.add(noFilho);
        }
    }

    /**
     * Changes the element itself. It only applies when the name equals tag ignoring case, the
     * child is missing, and the element is an ElementoHPardiniImpl.
     */
    private void addCampo(ElementoHPardini filho, String tag, String novaTagDeResultado)
    {
        if(filho.getNome().equalsIgnoreCase(tag) && (!filho.contemFilho(novaTagDeResultado)) && filho instanceof ElementoHPardiniImpl)
        {
            ((ElementoHPardiniImpl) filho).addFilho(new ElementoHPardiniImpl(filho, novaTagDeResultado));
        }
    }

    /**
     * Makes the entry's element the new root and rebuilds both tabs and the table. The root must
     * be an ElementoHPardini named "SuperExame", otherwise an IllegalArgumentException is thrown.
     */
    public void carregaCamposDesm(CamposImportacao campo)
    {
        Funcoes.validarInstanciaDe(ElementoHPardini.class, campo.getCamposImportacao(), "camposImportacao");
        superExame = (ElementoHPardini) campo.getCamposImportacao();
        if(!superExame.getNome().equals("SuperExame"))
        {
            throw new IllegalArgumentException("A raiz dos campos de importação não é o elemento SuperExame do XML do H. Pardini");
        }

        if(abaCampos == null)
        {
            abaCampos = new JTabbedPane();
        }

        // Reusing the existing tab slots keeps the pane at exactly two tabs when the combo
        // triggers a reload.
        if(abaCampos.getComponentCount() > 0)
        {
            abaCampos.setComponentAt(0, scroll);
        }
        else
        {
            abaCampos.addTab("Simplificado", scroll);
        }

        if(abaCampos.getComponentCount() > 1)
        {
            abaCampos.setComponentAt(1, new JScrollPane(carregarArvore()));
        }
        else
        {
            abaCampos.addTab("Complexo", new JScrollPane(carregarArvore()));
        }

        // "Nenhum" with an empty key is added before sorting, so it always stays in row 0.
        modelo.clear();
        String[] linha;
        linha = new String[2];
        linha[0] = "Nenhum";
        linha[1] = "";
        modelo.addLine(linha);

        ArrayList linhas = new ArrayList();
        for(String key : campos.keySet())
        {
            linha = new String[2];
            String[] lin = campos.get(key);
            linha[0] = lin[1].concat(lin[0]);
            linha[1] = key;
            linhas.add(linha);
        }
        // Rows are sorted by description text, ignoring case.
        ordenaCampos(linhas);
        for(Object lin : linhas)
            modelo.addLine((String[]) lin);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Compares column 0 ignoring case; a null cell or an element that is not an array counts as
     * equal.
     */
    private void ordenaCampos(ArrayList linhas)
    {
        Collections.sort(linhas, new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                if(o1 instanceof String[] && o2 instanceof String[])
                {
                    String ordem1 = ((String[]) o1)[0];
                    String ordem2 = ((String[]) o2)[0];

                    return (ordem1 != null && ordem2 != null) ? ordem1.compareToIgnoreCase(ordem2) : 0;
                }

                return 0;
            }
        });
    }

}

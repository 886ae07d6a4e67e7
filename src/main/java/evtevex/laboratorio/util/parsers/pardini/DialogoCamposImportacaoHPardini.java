/*
 * Lets the user pick one import field from an H. Pardini XML structure rooted at a "SuperExame"
 * element. The user picks either from a sorted, described list ("Simplificado" tab) or from a
 * checkable tree ("Complexo" tab). Both views come from the same element tree: carregarArvore
 * turns it into tree nodes and derives the list rows, keyed by each leaf's path string, into the
 * campos map. Table clicks, tree toggles and setCampoSelecionado keep the checked node, the
 * selected row and campoSelecionado in step. When a list of split exams is given, a combo chooses
 * whose structure is loaded, and the chosen value gains "@" exam code and "#" parent material
 * suffixes.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;
import evtevex.laboratorio.util.parsers.pardini.resultado.CamposRelacionamentoHPardiniUtil;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardiniImpl;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TableUtil;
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

public class DialogoCamposImportacaoHPardini extends DialogoCamposImportacaoSelecionavel {

  /**
   * Tree of NoArvore nodes mirroring superExame; replaced every time carregarArvore runs.
   */
  private JTree arvore;

  /**
   * Raiz do arquivo de campos de importacao
   */
  private ElementoHPardini superExame;

  /**
   * Key of the chosen field (a leaf path string), possibly with an "@" exam code added by acaoOk;
   * empty means no field.
   */
  private String campoSelecionado = "";
  private JTabbedPane abaCampos;
  /**
   * Leaf path string mapped to {" do campo ..." suffix, description}; rebuilt by carregarArvore
   * and read to fill the list rows.
   */
  private HashMap<String, String[]> campos;

  /**
   * Picks the constructor from the runtime type of the parent window; any other parent, including
   * null, yields null.
   */
  public static DialogoCamposImportacaoHPardini novaInstancia(
      Object pai, Object camposImportacao, ArrayList<CamposImportacao> examesDesm) {
    if (pai instanceof Frame) {
      return new DialogoCamposImportacaoHPardini((Frame) pai, camposImportacao, examesDesm);
    }
    if (pai instanceof Dialog) {
      return new DialogoCamposImportacaoHPardini((Dialog) pai, camposImportacao, examesDesm);
    }

    return null;
  }

  public DialogoCamposImportacaoHPardini(Frame pai, Object camposImportacao,
      ArrayList<CamposImportacao> examesDesm) {
    super(pai, "Seleção de campo de importação do lab. H. Pardini", camposImportacao, examesDesm);
  }

  public DialogoCamposImportacaoHPardini(Dialog pai, Object camposImportacao,
      ArrayList<CamposImportacao> examesDesm) {
    super(pai, "Seleção de campo de importação do lab. H. Pardini", camposImportacao, examesDesm);
  }

  /**
   * @see evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel#iniciar(java.lang.Object)
   */
  @Override
  public void iniciar(Object camposImportacao) {
    // Column 0 shows the description; each row also carries the field key at index 1, which
    // lookups and clicks read back.
    this.modelo = new ModeloGridTable(new String[] { "Descrição" });
    table = ComponenteFactory.novoJTable(modelo, new int[] { 0 });
    scroll = new JScrollPane(table);

    getPanelCentral().setLayout(new BorderLayout());
    // With split exams, each exam code goes into the combo and into the map, so the combo listener
    // can reload that exam's structure.
    if(getListaExamesDesmLabExterno() != null && !getListaExamesDesmLabExterno().isEmpty()){
      for (CamposImportacao campo : getListaExamesDesmLabExterno()) {
        getComboDesm().addItem(campo.getCodigoExame());
        getMapTabs().put(campo.getCodigoExame(), campo);
      }    
      // Must run before abaCampos is added below, because carregaCamposDesm creates the tab pane
      // on first use; it also needs scroll from above.
      carregaCamposDesm(getListaExamesDesmLabExterno().get(0));
      getComboDesm().setBorder(new TitledBorder("Desmembramento"));
      getPanelCentral().add(getComboDesm(), BorderLayout.NORTH);
      getPanelCentral().add(abaCampos, BorderLayout.CENTER);
    }else{
      // Without split exams the argument itself must be the SuperExame element.
      Funcoes.validarInstanciaDe(ElementoHPardini.class, camposImportacao, "camposImportacao");
      superExame = (ElementoHPardini) camposImportacao;
      if (!superExame.getNome().equals("SuperExame")) {
        throw new IllegalArgumentException("A raiz dos campos de importação não é o elemento SuperExame do XML do H. Pardini");
      }
      abaCampos = new JTabbedPane();
      
      this.getPanelCentral().setLayout(new BorderLayout());
      this.getPanelCentral().add(abaCampos, BorderLayout.CENTER);
      abaCampos.addTab("Simplificado", scroll);
      // carregarArvore fills campos as a side effect, so it has to run before the loop that reads
      // it.
      abaCampos.addTab("Complexo", new JScrollPane(carregarArvore()));
      
      // Placeholder row for choosing no field; row 0 is relabelled "Nenhum" after sorting.
      modelo.addLine(new String[] { "", "" });
      
      for (String key : campos.keySet()) {
        String linha[] = new String[2];
        String lin[] = campos.get(key);
        // Display text is the description followed by the field suffix, e.g. "Resultado2 do item
        // X" plus " do campo Y".
        linha[0] = lin[1].concat(lin[0]);
        linha[1] = key;
  
        modelo.addLine(linha);
      }
      modelo.ordenarColuna(0);
      modelo.setValueAt("Nenhum", 0, 0);
      table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      
      this.getPanelCentral().add(abaCampos, BorderLayout.CENTER);
    }
    // Switching exam rebuilds the tree, the map and the list for the newly selected exam code.
    getComboDesm().addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        CamposImportacao campo = getMapTabs().get(getComboDesm().getSelectedItem());
        carregaCamposDesm(campo);
      }
    });

    this.setSize(new Dimension(400, 500));
    ScreenUtil.centralizar(this);
  }

  @Override
  public String getCampoSelecionado() {
    // On the list tab a split-exam value gets "#" and the selected exam's parent material only if
    // it already holds an "@" code, e.g. "P@E1" becomes "P@E1#M" where M is that material.
    if (table.getSelectedRow() > -1 && abaCampos.getSelectedIndex() == 0) {
      String exameDesmSelecionado = "";
      if(getListaExamesDesmLabExterno() != null && !getListaExamesDesmLabExterno().isEmpty() ){
        exameDesmSelecionado = "@"+getComboDesm().getSelectedItem();
      }
      if (!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("@")) {
        if(getListaExamesDesmLabExterno() != null && !getListaExamesDesmLabExterno().isEmpty()){
          return campoSelecionado+"#"+getMapTabs().get(getComboDesm().getSelectedItem().toString()).getMaterialPaiDesm();
        }else{
          return campoSelecionado;
        }
      } else if (!Funcoes.textoVazio(campoSelecionado)) {
        return campoSelecionado;
      } else {
        return "";
      }
    } else {
      // Tree tab, or no row selected: any non-empty value under split exams gets the "#"
      // parent-material suffix.
      if(getListaExamesDesmLabExterno() != null && !getListaExamesDesmLabExterno().isEmpty() && !Funcoes.textoVazio(campoSelecionado)){
        return campoSelecionado+"#"+getMapTabs().get(getComboDesm().getSelectedItem().toString()).getMaterialPaiDesm();
      }else{
        return campoSelecionado;
      }
    }
  }

  /**
   * @see evtevex.laboratorio.util.parsers.DialogoCamposImportacao#setCampoSelecionado(java.lang.String)
   */
  @Override
  public void setCampoSelecionado(String campoSelecionado) {
    // Accepts three encoded forms before storing the plain path: "path@exam#material", "~...|path"
    // and "path#exam".
    Funcoes.validarNaoNull(campoSelecionado, "campo");

    // Example: "A|B@E1#M" keeps "A|B" and selects "E1"; the material token is read and discarded,
    // so text must follow the "#".
    if (!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("@") && campoSelecionado.contains("#")) {
      Scanner scanner = new Scanner(campoSelecionado).useDelimiter("\\@");
      campoSelecionado = scanner.next();

      scanner = new Scanner(scanner.next()).useDelimiter("\\#");
      String exameDesmSelecionado = scanner.next();
      scanner.next();

      // setSelectedItem notifies the combo's action listeners, so the chosen exam's structure is
      // reloaded before arvore and superExame are used below.
      getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
    } else if(campoSelecionado.contains("~")){  
      // Drops everything up to the first "|", e.g. "~X|A|B" becomes "A|B"; with no "|" the index
      // is -1 and the text is kept whole.
      campoSelecionado = campoSelecionado.substring(campoSelecionado.indexOf("|")+1, campoSelecionado.length());
    } else if (!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("#")) {
      // Here the text after "#" is treated as the exam code, e.g. "A|B#E1" selects "E1"; text must
      // follow the "#" for index 1 to exist.
      String exameDesmSelecionado = campoSelecionado.split("#")[1];
      campoSelecionado = campoSelecionado.split("#")[0].trim();      
      getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
    }
    
    // A "~" prefix that survived the "@"/"#" branches is stripped here, but only when split exams
    // are in use.
    if(!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.startsWith("~") 
    		&& getListaExamesDesmLabExterno() != null && !getListaExamesDesmLabExterno().isEmpty()){  
        campoSelecionado = campoSelecionado.substring(campoSelecionado.indexOf("|")+1);
    }
     
    this.campoSelecionado = campoSelecionado;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) arvore.getModel().getRoot();
    // Looks up the element by path; selecionarCampo then checks the tree node holding that very
    // element, matched by identity.
    ElementoHPardini ele = CamposRelacionamentoHPardiniUtil.getCampoDoSuperExame(superExame, campoSelecionado);
    setRowCampoSelecionado(campoSelecionado);
    selecionarCampo(node, ele);
  }

  /**
   * On the list tab other checked tree nodes are cleared first, then the row whose key column
   * equals campo is selected and scrolled into view; with no match the selection is left as is.
   */
  private void setRowCampoSelecionado(String campo) {

    TreeNode treeNode = (DefaultMutableTreeNode) arvore.getModel().getRoot();

    if (abaCampos.getSelectedIndex() == 0) {
      desmarcaTodos(treeNode, campo);
    }

    if (modelo.getRowCount() > 0) {
      int row = modelo.localizar(1, campo);
      if (row > -1) {

        table.setRowSelectionInterval(row, row);
        TableUtil.scrollToVisible(table, row);
      }
    }

  }

  /**
   * Depth-first over children; within one child list it stops after clearing the first checked
   * node whose path differs from campo, relying on at most one node being checked. A checked node
   * that matches is kept and its subtree searched.
   */
  private void desmarcaTodos(TreeNode treeNode, String campo) {
    for (Enumeration en = treeNode.children(); en.hasMoreElements();) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
      NoArvore noArvore = (NoArvore) node.getUserObject();
      if (noArvore.checado
          && !campo.equals(CamposRelacionamentoHPardiniUtil.getStringCaminhoDeCampoSelecionado(getCaminhoSelecionado(node)))) {
        noArvore.checado = false;
        return;
      } else {
        desmarcaTodos(node, campo);
      }
    }
  }

  /**
   * @see evtevex.laboratorio.util.parsers.DialogoCamposImportacao#acaoOk()
   */
  @Override
  protected boolean acaoOk() {
    // Computes the final campoSelecionado from the active tab; always returns true.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) arvore.getModel().getRoot();
    String exameDesmSelecionado = "";
    if(getListaExamesDesmLabExterno() != null && !getListaExamesDesmLabExterno().isEmpty()){
      exameDesmSelecionado = "@"+getComboDesm().getSelectedItem();
    }

    // On the list tab a non-empty value without an exam code gets "@" and the combo's code;
    // otherwise a selected row's key replaces it.
    if (abaCampos.getSelectedIndex() == 0 && !Funcoes.textoVazio(campoSelecionado)) {
      if(!campoSelecionado.contains("@") && !Funcoes.textoVazio(exameDesmSelecionado)){
        campoSelecionado = campoSelecionado + exameDesmSelecionado;
      }else if (table.getSelectedRow() > -1) {
        campoSelecionado = modelo.getValueAt(table.getSelectedRow(), 1).toString();
      }
    } else if (verificaSeTemNoChecado(node)) {    
      DefaultMutableTreeNode selecionado = getTreeNodeSelecionado(node);

      if (selecionado != null) {
        campoSelecionado = CamposRelacionamentoHPardiniUtil.getStringCaminhoDeCampoSelecionado(getCaminhoSelecionado(selecionado)) + exameDesmSelecionado;
      }
    } else {
      campoSelecionado = "";
    }
    return true;
  }

  /**
   * Tests only descendants of node, never node itself, so the root does not count.
   */
  private boolean verificaSeTemNoChecado(TreeNode node) {
    for (Enumeration en = node.children(); en.hasMoreElements();) {
      DefaultMutableTreeNode filho = (DefaultMutableTreeNode) en.nextElement();
      NoArvore noArvore = (NoArvore) filho.getUserObject();
      if (noArvore.checado) {
        return true;
      } else if (verificaSeTemNoChecado(filho)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Maps the tree path from root to the given node onto their elements, so index 0 is the root
   * element and the last entry is the node's own.
   */
  private ElementoHPardini[] getCaminhoSelecionado(DefaultMutableTreeNode noSelecionado) {
    TreeNode[] path = noSelecionado.getPath();
    ElementoHPardini[] caminho = new ElementoHPardini[path.length];
    for (int i = 0; i < path.length; i++) {
      caminho[i] = ((NoArvore) ((DefaultMutableTreeNode) path[i]).getUserObject()).elemento;
    }
    return caminho;
  }

  /**
   * Pre-order search below node for the first checked descendant; null when none.
   */
  private DefaultMutableTreeNode getTreeNodeSelecionado(DefaultMutableTreeNode node) {
    for (Enumeration en = node.children(); en.hasMoreElements();) {
      DefaultMutableTreeNode filho = (DefaultMutableTreeNode) en.nextElement();
      NoArvore noArvore = (NoArvore) filho.getUserObject();
      if (noArvore.checado) {
        return filho;
      } else if ((filho = getTreeNodeSelecionado(filho)) != null) {
        return filho;
      }
    }
    return null;
  }

  @SuppressWarnings("unused")
  private DefaultMutableTreeNode getTreeNode(DefaultMutableTreeNode node) {
    for (Enumeration en = node.children(); en.hasMoreElements();) {
      DefaultMutableTreeNode filho = (DefaultMutableTreeNode) en.nextElement();
      if ((filho = getTreeNode(filho)) != null) {
        return filho;
      }
    }
    return null;
  }

  /**
   * Runs on Space or a double click in the tree; nodes not marked checkable ignore it.
   */
  private void checarNoSelecionado() {
    TreePath path = arvore.getSelectionPath();
    if (path != null
        && path.getLastPathComponent() instanceof DefaultMutableTreeNode) {
      NoArvore noArvore = (NoArvore) ((DefaultMutableTreeNode) path
          .getLastPathComponent()).getUserObject();
      if (noArvore.checavel) {
        noArvore.checado = !noArvore.checado;
        // On the list tab setCampoSelecionado re-syncs the row and the checks from the toggled
        // node's path.
        if (abaCampos.getSelectedIndex() == 0) {
          setCampoSelecionado(CamposRelacionamentoHPardiniUtil
              .getStringCaminhoDeCampoSelecionado(getCaminhoSelecionado((DefaultMutableTreeNode) path
                  .getLastPathComponent())));
        }
        // Clears another checked node so that only one stays checked.
        removerChecagemDeOutroNo((TreeNode) arvore.getModel().getRoot(),
            noArvore);

        if (abaCampos.getSelectedIndex() == 1) {
          // Unchecking passes "", the key held by the "Nenhum" row.
          setRowCampoSelecionado(noArvore.checado ? CamposRelacionamentoHPardiniUtil
              .getStringCaminhoDeCampoSelecionado(getCaminhoSelecionado((DefaultMutableTreeNode) path
                  .getLastPathComponent()))
              : "");
        }

        // Check marks live in the NoArvore objects, not in the tree model, so the tree has to be
        // redrawn by hand.
        arvore.revalidate();
        arvore.repaint();
      }
    }
  }

  /**
   * Same walk as desmarcaTodos but compares by identity: within each child list it clears the
   * first checked node other than novoChecado and stops.
   */
  private void removerChecagemDeOutroNo(TreeNode treeNode, NoArvore novoChecado) {
    for (Enumeration en = treeNode.children(); en.hasMoreElements();) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
      NoArvore noArvore = (NoArvore) node.getUserObject();
      if (noArvore != novoChecado && noArvore.checado) {
        noArvore.checado = false;
        return;
      } else {
        removerChecagemDeOutroNo(node, novoChecado);
      }
    }
  }

  /**
   * Depth-first search by identity for elemento; on the way back out each ancestor expands its own
   * path so the hit ends up visible. Returns false, checking nothing, when elemento is not in the
   * subtree.
   */
  private boolean selecionarCampo(DefaultMutableTreeNode node, ElementoHPardini elemento) {
    NoArvore noArvore = (NoArvore) node.getUserObject();
    if (elemento == noArvore.elemento) {
      noArvore.checado = true;
      // Only this node's subtree is cleared here; checks elsewhere are cleared by
      // setRowCampoSelecionado on the list tab.
      removerChecagemDeOutroNo(node, noArvore);
      setRowCampoSelecionado(campoSelecionado);
      TreePath path = getTreePath(node.getPath());
      arvore.setSelectionPath(path);
      arvore.scrollPathToVisible(path);
      return true;
    } else {
      for (Enumeration en = node.children(); en.hasMoreElements();) {
        DefaultMutableTreeNode filho = (DefaultMutableTreeNode) en.nextElement();
        if (selecionarCampo(filho, elemento)) {
          arvore.expandPath(getTreePath(node.getPath()));
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Rebuilds a TreePath from a root-first node array; the array must not be empty.
   */
  private TreePath getTreePath(TreeNode[] path) {
    TreePath treePath = new TreePath(path[0]);
    for (int i = 1; i < path.length; i++) {
      treePath = treePath.pathByAddingChild(path[i]);
    }
    return treePath;
  }

  /**
   * Also rebuilds campos and attaches listeners, so every call yields a fresh tree and fresh list
   * rows.
   */
  private JTree carregarArvore() {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(new NoArvore(superExame));
    // Synthetic leaves are added to the elements before the tree nodes are built, so they appear
    // in both views; contemFilho keeps repeated loads from adding them twice.
    addCampo(superExame, "SuperExame", "ValorReferenciaBlocoTexto");
    addCampo(superExame, "SuperExame", "Grafico");
    carregarFilhos(node, superExame.getFilhos());
    campos = new HashMap<String, String[]>();
    getCamposSimplificado(node, "");

    arvore = new JTree(node);
    arvore.setCellRenderer(new CamposImportacaoRenderer());
    arvore.setRowHeight(18);
    arvore.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE) {
          checarNoSelecionado();
        }
      }
    });
    arvore.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          checarNoSelecionado();
        }
      }
    });

    // Clicking or pressing Space in the list selects the field keyed by the row's second column,
    // which also checks the matching tree node.
    table.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseClicked(MouseEvent e) {
        setCampoSelecionado(modelo.getValueAt(table.getSelectedRow(), 1).toString());
      }
    });
    table.addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE) {
          setCampoSelecionado(modelo.getValueAt(table.getSelectedRow(), 1).toString());
        }
      }
    });

    return arvore;
  }

  /**
   * Adds one campos entry per leaf that passes the filter, labelled from its path string. itemNome
   * carries the latest "(...)" name found; since the parameter itself is reassigned, a name found
   * on one child also applies to its later siblings.
   */
  private void getCamposSimplificado(DefaultMutableTreeNode nodeCampos, String itemNome) {

    for (Enumeration en = nodeCampos.children(); en.hasMoreElements();) {

      DefaultMutableTreeNode filho = (DefaultMutableTreeNode) en.nextElement();

      NoArvore noArvore = (NoArvore) filho.getUserObject();
      // A name such as "Item(X)" gives "X"; at least two characters must precede the "(", and the
      // last character is dropped as the ")".
      int ini = noArvore.nome.indexOf("(");
      if (ini > 1 && noArvore.nome.contains(")")) {
        itemNome = noArvore.nome.substring(ini + 1, noArvore.nome.length() - 1);
      }

      if (!filho.isLeaf()) {
        getCamposSimplificado(filho, itemNome);
      } else {
        String s = CamposRelacionamentoHPardiniUtil.getStringCaminhoDeCampoSelecionado(getCaminhoSelecionado(filho));
        StringBuilder desc = new StringBuilder();
        // Path parts are split on both "|" and ";"; the last part names the leaf, as "name" or
        // "name:attr=value".
        String[] fields = s.replace("|", ";").split(";");
        String[] campo = fields[fields.length - 1].split(":");
        String idRes = "";
        String idLin = "";

        if (campo.length > 1 && campo[1].contains("=")) {

          // E.g. last part "Linha:idLinha=3" gives the suffix " do campo Linha3".
          campo[0] = " do campo ".concat(campo[0]).concat(campo[1].split("=")[1]);

        } else if (campo[0].equalsIgnoreCase("Observacao") || s.contains("responsavelExecucao")) {

          // Observation and responsible-execution leaves get no field suffix.
          campo[0] = "";

        } else {

          campo[0] = " do campo ".concat(campo[0]);

        }

        // Takes the result and line ids from any part of the path, e.g. "Resultado:idResultado=2"
        // gives "2".
        for (String st : fields) {
          if (st.contains("Resultado:idResultado=")) {
            idRes = st.split("=")[1];

          }

          if (st.contains("Linha:idLinha=")) {
            idLin = st.split("=")[1];

          }

        }

        // Leaves matched by the filter get no list row, though they stay in the tree.
        if (validaCampoDeRelacionamento(s)) {

          continue;
        }

        // Description priority: line, then reference value, then result, then the CNES labels for
        // responsible-execution leaves.
        if (s.contains("Linha".concat(":"))) {
          desc.append("Linha").append(idLin).append(" do ");
          if (s.contains("ValorDeReferencia".concat("|"))) {

            desc.append("ValorDeReferencia");

          }

        } else if (s.contains("ValorDeReferencia".concat("|"))) {

          desc.append("ValorDeReferencia");

        } else if (s.contains("Resultado".concat(":"))) {

          desc.append("Resultado").append(idRes);

        } else if (s.contains("responsavelExecucao")) {

          desc.append(descricaoCnes(noArvore.nome, s));

        }

        if (!Funcoes.textoVazio(itemNome)) {

          desc.append(" do item ").append(itemNome);

        }

        // Fallback when nothing above applied, e.g. a leaf named "X" with no item becomes "X do
        // Exame".
        if (Funcoes.textoVazio(desc.toString())) {

          desc.append(noArvore.nome).append(" do ").append("Exame");

        }

        // A leaf with the same path string as an earlier one overwrites its entry.
        campos.put(CamposRelacionamentoHPardiniUtil.getStringCaminhoDeCampoSelecionado(getCaminhoSelecionado(filho)), new String[] { campo[0], desc.toString() });

      }
    }
  }

  /**
   * True means skip: paths with neither "Exame:" nor "responsavelExecucao", "Formato" inside a
   * responsavelExecucao path, "Nome" outside one, or any "Metodo". && binds tighter than ||, so
   * these are four independent alternatives.
   */
  private boolean validaCampoDeRelacionamento(String s) {
    return !s.contains("Exame".concat(":")) && !s.contains("responsavelExecucao") || s.contains("Formato") && s.contains("responsavelExecucao") || s.contains("Nome") && !s.contains("responsavelExecucao") || s.contains("Metodo");
  }

  /**
   * The outsourced labels apply to the "...Terceirizado" names, or to the plain names when the
   * path contains "execucaoTerceirizada". Other names give "", which leaves the caller's fallback
   * in effect.
   */
  private String descricaoCnes(String campoCnes, String tag) {
    if (campoCnes.equalsIgnoreCase("CNESLaboratorioExecutante") && tag.contains("execucaoTerceirizada") || campoCnes.equalsIgnoreCase("CNESLaboratorioExecutanteTerceirizado")) {
      return "CNES do Laboratorio Executante Terceirizado";
    } else if (campoCnes.equalsIgnoreCase("NomeLaboratorioExecutante") && tag.contains("execucaoTerceirizada") || campoCnes.equalsIgnoreCase("NomeLaboratorioExecutanteTerceirizado")) {
      return "Nome do Laboratorio Executante Terceirizado";
    } else if (campoCnes.equalsIgnoreCase("CNESLaboratorioExecutante")) {
      return "CNES do Laboratorio Executante";
    } else if (campoCnes.equalsIgnoreCase("NomeLaboratorioExecutante")) {
      return "Nome do Laboratorio Executante";
    }

    return "";
  }

  /**
   * Each child gets its synthetic "Observacao" (when it is an "Exame") before its own children are
   * walked, and is attached to its parent only after its subtree is complete.
   */
  private void carregarFilhos(DefaultMutableTreeNode node, List<ElementoHPardini> filhos) {
    for (ElementoHPardini filho : filhos) {
      DefaultMutableTreeNode noFilho = new DefaultMutableTreeNode(new NoArvore(filho));
      addCampo(filho, "Exame", "Observacao");
      carregarFilhos(noFilho, filho.getFilhos());
      node.add(noFilho);
    }
  }

  /**
   * Adds an empty child named novaTagDeResultado when the element's name matches tag ignoring
   * case, it has no such child yet and it is the concrete type that allows adding.
   */
  private void addCampo(ElementoHPardini filho, String tag,
      String novaTagDeResultado) {
    if (filho.getNome().equalsIgnoreCase(tag)
        && !filho.contemFilho(novaTagDeResultado)
        && filho instanceof ElementoHPardiniImpl) {
      ((ElementoHPardiniImpl) filho)
          .addFilho(new ElementoHPardiniImpl(filho, novaTagDeResultado));
    }
  }

  /**
   * Loads one split exam's structure: validates it, rebuilds the tree and the map, and refills the
   * list. The tab pane is created on the first call, and its two tabs are replaced in place on
   * later ones.
   */
  public void carregaCamposDesm(CamposImportacao campo) {

    Funcoes.validarInstanciaDe(ElementoHPardini.class, campo.getCamposImportacao(), "camposImportacao");
    superExame = (ElementoHPardini) campo.getCamposImportacao();
    if (!superExame.getNome().equals("SuperExame")) {
      throw new IllegalArgumentException("A raiz dos campos de importação não é o elemento SuperExame do XML do H. Pardini");
    }

    if (abaCampos == null) {
      abaCampos = new JTabbedPane();
    }
    // getComponentCount counts the tab contents here, so existing tabs are swapped rather than
    // added again.
    if ((abaCampos.getComponentCount() > 0)) {
      abaCampos.setComponentAt(0, scroll);
    } else {
      abaCampos.addTab("Simplificado", scroll);
    }

    if ((abaCampos.getComponentCount() > 1)) {
      abaCampos.setComponentAt(1, new JScrollPane(carregarArvore()));
    } else {
      abaCampos.addTab("Complexo", new JScrollPane(carregarArvore()));
    }

    modelo.clear();

    // "Nenhum" is added before the sorted rows so it stays first whatever the sort order.
    String linha[] = new String[2];
    linha[0] = "Nenhum";
    linha[1] = "";
    modelo.addLine(linha);
    
    ArrayList linhas = new ArrayList();
    for (String key : campos.keySet()) {
      linha = new String[2];
      String lin[] = campos.get(key);
      linha[0] = lin[1].concat(lin[0]);
      linha[1] = key;

      linhas.add(linha);
    }
    
    ordenaCampos(linhas);
 
    for (Object lin : linhas) {
      modelo.addLine((String[]) lin);
    }

    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

  }

  /**
   * Case-insensitive sort on the display text; null texts and non-array items compare equal, and
   * since Collections.sort is stable those keep their HashMap iteration order.
   */
  private void ordenaCampos(ArrayList linhas) {
    Collections.sort(linhas, new Comparator () {
 
      @Override
      public int compare(Object o1, Object o2) {
        if ((o1 instanceof String[]) && (o2 instanceof String[]) ) {
          String ordem1 = ((String[]) o1)[0];
          String ordem2 = ((String[]) o2)[0];
        
          return (ordem1 == null || ordem2 == null ? 0 : (ordem1).compareToIgnoreCase(ordem2));
        }return 0;
        
      }
    });
  }
}

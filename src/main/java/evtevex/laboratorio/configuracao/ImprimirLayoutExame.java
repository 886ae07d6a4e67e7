/*
 * Provides a screen that filters configured exam layout models by model, sector and exam, all
 * within the current filial, and can limit them to the default collection material. Pressing
 * Imprimir builds a SQL query from those filters and starts a background Pesquisar with it,
 * registering this screen for its callbacks. The three buttons stay disabled from that moment
 * until pesquisaFinalizada closes the statement and turns them back on. Progress text goes to a
 * read-only text area through a Mensageiro, which examePesquisado also writes to. The callbacks
 * use the st and mensageiro fields set by imprimir, so they only work after a search has been
 * started.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class ImprimirLayoutExame extends FrmPadrao implements ActionListener, PesquisaFinalizada
{
  /**
   * The buttons are created in field initializers with this screen as their listener, and
   * actionPerformed tells them apart by event source. Imprimir sits in the filter panel, not in
   * the bottom button bar.
   */
  private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar",'F',this);
  private JButton buttonNovo   = ComponenteFactory.novoJButton("Novo",'N',this);

  private CheckItemFiltro itemFilial;
  private CheckItemFiltro itemModelo;
  private CheckItemFiltro itemSetor;
  private CheckItemFiltro itemExame;

  private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir",'i',this);

  private JPanel panelEsquerdo = new JPanel(new GridBagLayout());
  private JPanel panelCentro   = new JPanel(new BorderLayout());
  private JPanel panelBotoes   = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private JCheckBox checkPadrao  = new JCheckBox("Apenas material padrão");

  private JTextArea textArea = new JTextArea();

  /**
   * Both fields are set when a search starts and read by the callbacks, so a second search
   * replaces them.
   */
  private Mensageiro mensageiro = null;
  private Statement st = null;
  public ImprimirLayoutExame()
  {
    setLayout(new BorderLayout());
    Funcoes.criaBarraDescricao(this,"Impressão de modelos","Impressão dos modelos dos exames configurados","configuracoes/impressao_modelos.jpg");
    montaTela();
  }
  private void montaTela()
  {
    panelEsquerdo.setPreferredSize(new Dimension(200,100));
    add(panelEsquerdo,BorderLayout.WEST);
    add(panelCentro,BorderLayout.CENTER);
    add(panelBotoes,BorderLayout.SOUTH);
    panelBotoes.add(buttonNovo);
    panelBotoes.add(buttonFechar);

    panelEsquerdo.setBorder(new TitledBorder("Filtro"));
    // The preferred height of 25 is what matters here. The width is stretched by the horizontal
    // fill and weightx 1.
    Dimension dim = new Dimension(10,25);
    GridBagConstraints c = new GridBagConstraints();
    
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1d;
    // Every filter lookup is limited to the current filial. getSelecionados(0) later reads column
    // 0, the code.
    itemModelo = new CheckItemFiltro("Modelo","Filtrar","Filtrando modelos","fil_codigo = "+Variaveis.filialPadrao);
    itemModelo.setDados("layout",new String[]{"lay_codigo","lay_descricao"},new String[]{"Código","Descrição"},new int[]{70,0});
    itemModelo.setColunaHint(1);
    itemModelo.setPreferredSize(dim);
    panelEsquerdo.add(itemModelo,c);

    c.gridy++;
    itemSetor = new CheckItemFiltro("Setor","Filtrar","Filtrando Setores","fil_codigo = "+Variaveis.filialPadrao);
    itemSetor.setDados("setores",new String[]{"set_codigo","set_descricao"},new String[]{"Código","Descrição"},new int[]{70,0});
    itemSetor.setColunaHint(1);
    itemSetor.setPreferredSize(dim);
    panelEsquerdo.add(itemSetor,c);

    c.gridy++;
    itemExame = new CheckItemFiltro("Exame","Filtrar","Filtrando Exames","fil_codigo = "+Variaveis.filialPadrao);
    itemExame.setDados("exames",new String[]{"exa_codigo","exa_descricao"},new String[]{"Código","Descrição"},new int[]{70,0});
    itemExame.setColunaHint(1);
    itemExame.setPreferredSize(dim);
    panelEsquerdo.add(itemExame,c);

    c.gridy++;
    panelEsquerdo.add(checkPadrao,c);

    c.gridy++;
    // The print button keeps its natural size, aligned right.
    c.weightx = 0d;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panelEsquerdo.add(buttonImprimir,c);

    c.gridy++;
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 1d;
    // This empty panel takes all spare vertical space, which keeps the filters at the top of the
    // column.
    panelEsquerdo.add(new JPanel(),c);

    panelCentro.add(new JScrollPane(textArea),BorderLayout.CENTER);
    textArea.setEditable(false);
    textArea.setBackground(this.getBackground());
    
  }
  public static long getModuloAcesso()
  {
    return 501000000l;
  }
  public void actionPerformed(ActionEvent e)
  {
    Object o = e.getSource();
    if(o == buttonFechar)
    {
      // Closing empties the parent container and then hides this screen.
      if(getParent() != null)
        getParent().removeAll();
      setVisible(false);
    }
    else if(o == buttonImprimir)
      imprimir();
    else if(o == buttonNovo)
      novo();
  }
  private void novo()
  {
    textArea.setText("");
    itemModelo.clear();
    itemSetor.clear();
    itemExame.clear();
  }
  /**
   * The inner join with examesetor on ese_default keeps only each exam's default sector, so the
   * sector filter matches that sector alone. The left joins keep rows that lack material, method
   * or layout rows, leaving those columns null. exames is joined through emc, so a missing emc row
   * also leaves exa_descricao null.
   */
  private void imprimir()
  {
    StringBuilder bui = new StringBuilder();

    bui.append("select \n");
    bui.append("  elm.fil_codigo, elm.exa_codigo, elm.mco_codigo, elm.lay_codigo, elm.ela_idadeini, elm.ela_idadefim, \n");
    bui.append("  elm.ela_idadeinitipo, elm.ela_idadefimtipo, elm.met_codigo, lay.lay_descricao, ");
    bui.append("  emc.emc_pagina, emc.emc_ordem, mco.mco_descricao, elm.elm_formato, met.met_descricao, exa.exa_descricao ");
    bui.append("from examelayoutmetodo elm ");
    bui.append("join examelayout ela \n");
    bui.append("  on elm.fil_codigo = ela.fil_codigo and elm.exa_codigo = ela.exa_codigo and elm.mco_codigo = ela.mco_codigo and \n");
    bui.append("     elm.lay_codigo = ela.lay_codigo and elm.ela_idadeini = ela.ela_idadeini and elm.ela_idadefim = ela.ela_idadefim and \n");
    bui.append("     elm.ela_idadeinitipo = ela.ela_idadeinitipo and elm.ela_idadefimtipo = ela.ela_idadefimtipo \n");
    bui.append("join examesetor ese on ");
    bui.append("     elm.fil_codigo = ese.fil_codigo and ");
    bui.append("     elm.exa_codigo = ese.exa_codigo and ");
    bui.append("     ese.ese_default = true ");
    bui.append("left join examematcoleta emc on ");
    bui.append("     elm.fil_codigo = emc.fil_codigo and ");
    bui.append("     elm.exa_codigo = emc.exa_codigo and ");
    bui.append("     elm.mco_codigo = emc.mco_codigo ");
    bui.append("left join materialcoleta mco on ");
    bui.append("     emc.fil_codigo = mco.fil_codigo and ");
    bui.append("     emc.mco_codigo = mco.mco_codigo ");
    bui.append("left join exames exa on ");
    bui.append("     emc.fil_codigo = exa.fil_codigo and ");
    bui.append("     emc.exa_codigo = exa.exa_codigo ");
    bui.append("left join metodologia met on ");
    bui.append("     elm.fil_codigo = met.fil_codigo and ");
    bui.append("     elm.met_codigo = met.met_codigo ");
    bui.append("left join layout lay on ");
    bui.append("     elm.fil_codigo = lay.fil_codigo and ");
    bui.append("     elm.lay_codigo = lay.lay_codigo ");
    bui.append("where ");
    bui.append(" ela.fil_codigo = ").append(Variaveis.filialPadrao).append(" ");

    // The condition emc_default = true also drops rows where the left join found no emc row,
    // because null is not true.
    if(checkPadrao.isSelected())
      bui.append(" and emc.emc_default = true ");

    String[] exames  = itemExame.getSelecionados(0);
    String[] modelos = itemModelo.getSelecionados(0);
    String[] setores = itemSetor.getSelecionados(0);

    // A null or empty selection applies no restriction. Exam codes are quoted and passed through
    // StringUtil.textoDB. Model and sector codes are appended bare, as numbers. For example, exams
    // {"GLI","HB"} give "and ela.exa_codigo in ('GLI', 'HB')", with ", " only between items.
    if(exames != null && exames.length > 0 )
    {
      bui.append("  and ela.exa_codigo in (");
      for(int i = 0 ; i < exames.length; i++)
      {
        bui.append("'").append(StringUtil.textoDB(exames[i])).append("'");
        if(i < exames.length - 1)
          bui.append(", ");
      }
      bui.append(") ");
    }
    if(modelos != null && modelos.length > 0 )
    {
      bui.append("  and ela.lay_codigo in (");
      for(int i = 0 ; i < modelos.length; i++)
      {
        bui.append(modelos[i]);
        if(i < modelos.length - 1)
          bui.append(", ");
      }
      bui.append(") ");
    }
    if(setores != null && setores.length > 0 )
    {
      bui.append("  and ese.set_codigo in (");
      for(int i = 0 ; i < setores.length; i++)
      {
        bui.append(setores[i]);
        if(i < setores.length - 1)
          bui.append(", ");
      }
      bui.append(") ");
    }

    bui.append("order by \n");
    bui.append("  ela.exa_codigo \n");

    // The buttons stay disabled until pesquisaFinalizada re-enables them, or until the search
    // fails to start.
    buttonImprimir.setEnabled(false);
    buttonNovo.setEnabled(false);
    buttonFechar.setEnabled(false);

    try
    {
      // This screen is registered on the Pesquisar before it starts, so the end-of-search callback
      // cannot come before the listener exists. The statement is stored in st for
      // pesquisaFinalizada to close.
      mensageiro = new Mensageiro(textArea);
      mensageiro.start();
      mensageiro.escrever("Pesquisando exames...");

      Pesquisar p = new Pesquisar(st = Conexao.getStatement(),bui.toString());
      p.addPesquisaFinalizada(this);
      p.start();
      mensageiro.interrupt();
    }catch(Exception ex)
    {
      // If creating the statement or starting a thread fails, no callback will come, so the
      // buttons are turned back on here to keep the screen usable.
      ex.printStackTrace();
      buttonImprimir.setEnabled(true);
      buttonNovo.setEnabled(true);
      buttonFechar.setEnabled(true);
    }
  }
  public void examePesquisado(ExameImpressao e)
  {
    // This relies on the mensageiro created by imprimir.
    mensageiro.escrever("Adicionando exame "+e.exa_descricao);
  }
  public void pesquisaFinalizada()
  {
    // This closes the statement that imprimir stored in st.
    Conexao.fecharStatement(st);
    buttonImprimir.setEnabled(true);
    buttonNovo.setEnabled(true);
    buttonFechar.setEnabled(true);
  }


}

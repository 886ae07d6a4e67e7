/*
 * Modal dialog in which the user picks an exam by code, then one of its collection materials, an
 * age range and a method, all read from one branch's layout tables for one layout model. Leaving
 * the exam field runs carregarExame, which checks the exam and calls carregarMateriaisColeta to
 * build material items that each carry their age ranges, and each age range its methods. Selecting
 * a material refills the age combo from that item, and selecting an age refills the method combo,
 * so actionPerformed drives the three combos as a cascade. Callers set the model with
 * setCodigoModelo before the exam is loaded, show the dialog, and read the getters only when ok()
 * is true.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.dados.DadosMaterial;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Dialogo para escolher um exame, o material de coleta, a faixa de idade e o metodo do layout
 *
 */

public class DialogoExameMaterialLayout
    extends JDialog
    implements ActionListener, FocusListener {

  /**
   * Shows the exam description, or "Não cadastrado" when the code is not found; the OK check
   * compares against that exact text, so both places must change together.
   */
  JLabel     labelNomeExame  = ComponenteFactory.novoJLabel("", new Dimension(22, 22),
                                                             BorderFactory.createTitledBorder(""));
  JButton    buttonBuscaExame  = ComponenteFactory.novoJButton(this,
                                                               null,
                                                               new Dimension(22, 22),
                                                               true);
  JButton    buttonOk          = ComponenteFactory.novoJButton("OK",
                                                               'O',
                                                               this,
                                                               null,
                                                               null);
  JButton    buttonCancelar    = ComponenteFactory.novoJButton("Cancelar",
                                                               'C',
                                                               this,
                                                               null,
                                                               null);
  TTextField textExame  = new TTextField(5);
  JComboBox comboMaterial =  new JComboBox();
  JComboBox comboMetodo   =  new JComboBox();
  JComboBox comboIdade    =  new JComboBox();

  /**
   * Set only when OK passes validation; cancelling or closing the dialog leaves it false.
   */
  private boolean ok = false;

  private String codigoFilial;
  private String codigoModelo;
  /**
   * Model code given by the caller, kept apart from codigoModelo because a load that falls back to
   * the default layout overwrites codigoModelo, and each new load restores it from here.
   */
  private String codigoModeloInformado;
  /**
   * True when the last load found no rows for the given model and fell back to the exam's default
   * layout.
   */
  boolean usandoPadrao=false;

  /**
   * Obtem uma nova instancia dessa classe se o owner for frame ou dialog
   * @param owner
   * @param titulo
   * @param filial
   * @return a nova instancia, ou null se o owner nao for frame nem dialog
   */
  public static DialogoExameMaterialLayout novaInstancia(Object owner, String titulo, String filial) {
    // Any other owner type, including null, yields null, so callers must check the result.
    if (owner instanceof Frame) {
      return new DialogoExameMaterialLayout( (Frame) owner, titulo,filial);
    } else if (owner instanceof Dialog) {
      return new DialogoExameMaterialLayout( (Dialog) owner, titulo,filial);
    } else {
      return null;
    }
  }

  public DialogoExameMaterialLayout(Frame owner, String titulo, String filial) {
    super(owner, titulo, true);
    this.codigoFilial = filial;
    iniciar(owner);
  }

  public DialogoExameMaterialLayout(Dialog owner, String titulo, String filial) {
    super(owner, titulo, true);
    this.codigoFilial = filial;
    iniciar(owner);
  }

  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    // Clearing or refilling the combos fires events with nothing selected, which the null checks
    // ignore. A material item holds its own age list, so the age combo is rebuilt from it.
    if (o == comboMaterial) {
      if (comboMaterial.getSelectedItem() == null) {
        return;
      }
      comboIdade.removeAllItems();

      ArrayList<DadosIdade> idades = ((DadosMaterialIdadeMetodo) comboMaterial.getSelectedItem()).getIdades();
      if (idades != null) {
        for (DadosIdade idade : idades) {
          comboIdade.addItem(idade);
        }
      }
    } else if (o == comboIdade) {
      // Same cascade one level down: the chosen age range holds its methods. Adding the first age
      // to the emptied combo selects it, which refills the methods in turn.
      if (comboIdade.getSelectedItem() == null) {
        return;
      }
      comboMetodo.removeAllItems();
      ArrayList<DadosMetodo> metodos = ((DadosIdade) comboIdade.getSelectedItem()).getMetodos();
      if (metodos != null) {
        for (DadosMetodo metodo : metodos) {
          comboMetodo.addItem(metodo);
        }
      }
    } else if (o == buttonOk) {
      // Checks run in order: unknown exam, no material (exam not loaded or without a layout), no
      // method. The first failing check shows a message and moves focus, keeping the dialog open.
      if (labelNomeExame.getText().equals("Não cadastrado")){
        Funcoes.mensagem(this, "Exame não cadastrado", JOptionPane.INFORMATION_MESSAGE);
        ScreenUtil.requisitarFoco(textExame);
      }
      else if (comboMaterial.getSelectedItem() == null){
        Funcoes.mensagem(this, "Exame não informado", JOptionPane.INFORMATION_MESSAGE);
        ScreenUtil.requisitarFoco(textExame);
      }
      else if (comboMetodo.getSelectedItem() == null){
        Funcoes.mensagem(this, "Método não informado", JOptionPane.INFORMATION_MESSAGE);
        ScreenUtil.requisitarFoco(comboIdade);
      }
      else {
      // Reaching here means a material and a method, and so also an age, are selected, which the
      // getters below rely on.
      ok = true;
      dispose();
      }
    } else if (o == buttonCancelar) {
      dispose();
    } else if (o == buttonBuscaExame) {
      buscaExame();
    }

  }

  public void focusLost(FocusEvent e) {
    // Temporary losses, such as switching windows, are ignored, and moving to Cancel skips the
    // lookup so cancelling does not trigger a query or a message.
    if(!e.isTemporary()){
    Object o = e.getSource();
    if (o == textExame &&  e.getOppositeComponent() != buttonCancelar) {
        carregarExame();
    }
    }
  }

  /**
   * retorna se o usuario pressionou ok ou nao
   * @return boolean
   */
  public boolean ok() {
    return this.ok;
  }



  /**
   * Must be set before the exam is loaded, because carregarMateriaisColeta filters layouts by this
   * model.
   */
  public void setCodigoModelo(String codigo){
    this.codigoModelo=codigo;
    this.codigoModeloInformado=codigo;
  }

  /**
   * After a fallback load this returns the default layout's model code taken from the last row
   * read, not the one set by the caller; isUsandoPadrao tells which case applies.
   */
  public String getCodigoModelo(){
	  return this.codigoModelo;
  }

  public boolean isUsandoPadrao(){
    return this.usandoPadrao;
  }

  /**
   * Returns the field text as typed, without the trimming applied before the queries.
   */
  public String getCodigoExame(){
    return this.textExame.getText();
  }

  /**
   * These getters cast the current selections and fail when nothing is selected, so call them only
   * after ok() returns true.
   */
  public String getCodigoMaterial(){
    return String.valueOf( ((DadosMaterial)this.comboMaterial.getSelectedItem()).getCodigo());
  }

  public String getCodigoMetodo(){
    return String.valueOf( ((DadosMetodo)this.comboMetodo.getSelectedItem()).codigo );
  }

  public String getIdadeInicial(){
    return String.valueOf(((DadosIdade)this.comboIdade.getSelectedItem()).idadeInicial);
  }
  public String getIdadeFinal(){
    return String.valueOf(((DadosIdade)this.comboIdade.getSelectedItem()).idadeFinal);
  }

  /**
   * Unit codes for each age bound, as stored in the layout tables.
   */
  public String getTipoIdadeInicial(){return ( (DadosIdade) this.comboIdade.getSelectedItem()).tipoInicial; }
  public String getTipoIdadeFinal(){return( (DadosIdade) this.comboIdade.getSelectedItem()).tipoFinal; }


  /**
   * Looks the exam up in the branch; if it exists, loads its materials and moves focus to the
   * material combo, otherwise labels it as not registered and returns focus to the field.
   */
  private void carregarExame() {
              String exa = textExame.getText().trim();

              // A blank field clears the description and the material selection without querying.
              if (exa.length() > 0) {
                Statement st                  = Conexao.getStatement();

                Statement stMat                  = Conexao.getStatement();
                if ( st != null  && stMat !=null ) {

                  try {
                    // Emptied before the lookup so an unknown exam leaves no materials from the
                    // previous one.
                    comboMaterial.removeAllItems();

                    StringBuilder tmp = new StringBuilder("select exa_descricao ");
                    tmp.append("from exames where fil_codigo = ").append(codigoFilial)
                       .append(" and exa_codigo = '").append(textExame.getTextDB())
                       .append("'");

                    ResultSet res = Conexao.executeQuery(st, tmp.toString());

                    if (res.next()) {
                      labelNomeExame.setText(res.getString("exa_descricao"));
                      // Passes the trimmed code; carregarMateriaisColeta compares it with the
                      // layout table ignoring case.
                      carregarMateriaisColeta(exa, codigoFilial, comboMaterial);
                      ScreenUtil.requisitarFoco(comboMaterial);
                    }
                    else {
                      labelNomeExame.setText("Não cadastrado");
                      ScreenUtil.requisitarFoco(textExame);
                    }
                  }
                  catch (Exception e) {
                    ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"DialogoExameMaterialLayout: 185");
                  }
                  finally {
                    // Both statements are closed whether the query succeeds or throws.
                    Conexao.fecharStatement(st);
                    Conexao.fecharStatement(stMat);
                  }
                }
              }
              else{
                labelNomeExame.setText("");
                comboMaterial.setSelectedItem(null);
              }
            }

  private void buscaExame(){
    // When the search returns a row, its exa_codigo fills the field; focus goes back there so that
    // leaving the field loads the exam.
    Hashtable table = Pesquisas.exameAMB(this, false, true);
    if (table != null) {
      textExame.setText(table.get("exa_codigo").toString());
      ScreenUtil.requisitarFoco(textExame);
    }
  }

  private void definirTeclas(){
    JComponent comp = (JComponent)((JDialog)this).getContentPane();

    // F2 opens the exam search; both keys are bound on release, as the true flag of getKeyStroke
    // sets.
    ScreenUtil.addActionMap(comp, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true),
                      "f2", new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
            buscaExame();
          }
    });

    ScreenUtil.addActionMap(comp,KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
                   "enter", new AbstractAction() {
           public void actionPerformed(ActionEvent e) {
             Component owner = javax.swing.FocusManager.getCurrentManager().
                 getFocusOwner();

             // Enter clicks a focused button; otherwise it moves focus forward like Tab, which
             // also makes the exam field lose focus and load the exam.
             if (owner instanceof JButton) {
               ( (JButton) owner).doClick();
             }
             else {
               FocusManager.getCurrentManager().focusNextComponent();
             }
           }
         });
  }

  /**
   * Builds a fixed 660x160 window: OK and Cancel in a right-aligned bar at the bottom, and a
   * four-row grid in the centre with labels on rows 0 and 2 and fields on rows 1 and 3.
   */
  private void iniciar(Component owner) {
    setSize(new Dimension(660, 160));
    setResizable(false);
    setLocationRelativeTo(owner);

    getContentPane().setLayout( new BorderLayout());

    JPanel panel = ComponenteFactory.novoJPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3), BorderFactory.createEtchedBorder());

    panel.add(buttonOk);
    panel.add(buttonCancelar);

    getContentPane().add(panel, BorderLayout.SOUTH);

    // The panel variable is reused for the grid; the button bar was already added to the south.
    getContentPane().add(panel = new JPanel(new GridBagLayout()), BorderLayout.CENTER);

    GridBagConstraints cons = new GridBagConstraints();

    cons.gridx = 0;
    cons.gridy = 0;
    cons.gridwidth = 1;
    cons.gridheight = 1;
    cons.weightx = 0;
    cons.weighty = 0;
    cons.fill = GridBagConstraints.HORIZONTAL;

    panel.add(new JLabel("Exame:"), cons);

    cons.gridy = 1;
    cons.gridx = 0;

    textExame.setPreferredSize(new Dimension(60, 20));
    textExame.setUpperCase(true);
    textExame.addFocusListener(this);

    panel.add(textExame, cons);

    cons.gridx = 1;

    buttonBuscaExame.setFocusable(false);
    buttonBuscaExame.setPreferredSize(new Dimension(20, 20));
    buttonBuscaExame.setMaximumSize(new Dimension(20, 20));
    panel.add(buttonBuscaExame, cons);

    cons.gridx = 2;
    cons.weightx = 0.5;

    labelNomeExame.setPreferredSize(new Dimension(100, 20));
    panel.add(labelNomeExame, cons);

    cons.gridy = 0;
    cons.gridx = 3;
    cons.weightx = 0;

    panel.add(new JLabel("Material: "), cons);

    cons.gridy = 1;
    cons.gridx = 3;

    comboMaterial.setPreferredSize(new Dimension(200, 20));
    comboMaterial.setMinimumSize(new Dimension(200, 20));
    panel.add(comboMaterial, cons);

    cons.gridy = 2;
    cons.gridx = 0;
    cons.weightx = 0;

    panel.add(new JLabel("Idade: "), cons);

    // The age combo spans columns 0 to 2, under the exam field, search button and description;
    // gridwidth goes back to 1 before the method column.
    cons.gridy = 3;
    cons.gridx = 0;
    cons.gridwidth = 3;
    cons.weightx = 1.0;

    comboIdade.setPreferredSize(new Dimension(200, 20));
    comboIdade.setMinimumSize(new Dimension(200, 20));
    panel.add(comboIdade, cons);

    cons.gridy = 2;
    cons.gridx = 3;
    cons.weightx = 0.0;
    cons.gridwidth = 1;

    panel.add(new JLabel("Método: "), cons);

    cons.gridy = 3;
    cons.gridx = 3;
    comboMetodo.setPreferredSize(new Dimension(200, 20));
    comboMetodo.setMinimumSize(new Dimension(200, 20));
    panel.add(comboMetodo, cons);

    // Only the material and age combos get listeners here; the method combo ends the cascade.
    comboMaterial.addActionListener(this);
    comboIdade.addActionListener(this);

    definirTeclas();

    ScreenUtil.requisitarFoco(textExame);

  }

  public void focusGained(FocusEvent e) {
  }


  /**
   * Builds one material item per distinct mco_codigo, each with its age ranges and their methods,
   * and fills combo. The first query takes the caller's model and keeps only rows whose
   * exam-material link has emc_proibido false; with no rows, a second query takes the layouts
   * flagged ela_padrao, without that filter, and sets usandoPadrao. Methods are read through st2
   * because running another query on st would close the result set still being read.
   */
  private void carregarMateriaisColeta(String exame, String filial, JComboBox combo) throws
      SQLException {
    Statement st             = Conexao.getStatement(), st2= Conexao.getStatement();
    int posCombo = 0;

    if ( st != null &&  exame != null && filial != null && combo!=null) {
      try {
        combo.removeAllItems();
        // Each load starts from the caller's model, since a previous fallback may have replaced
        // codigoModelo.
        usandoPadrao=false;
        codigoModelo=codigoModeloInformado;

        StringBuilder tmp = new StringBuilder("select a.mco_codigo, a.mco_descricao,  ");

          tmp.append("a.mco_abreviatura, b.ela_idadeini, b.ela_idadefim, b.ela_idadeinitipo, b.ela_idadefimtipo ");
          tmp.append("from examelayout b ");
          tmp.append("left join materialcoleta a on a.fil_codigo = b.fil_codigo and b.mco_codigo = a.mco_codigo ");
          tmp.append("left join examematcoleta emc on emc.fil_codigo = a.fil_codigo and emc.mco_codigo = a.mco_codigo and emc.exa_codigo = b.exa_codigo ");
          tmp.append("where b.fil_codigo =" + filial + " and upper(b.exa_codigo) = upper('").append(StringUtil.textoDB(exame)).append("')");
          tmp.append(" and b.lay_codigo = ").append(codigoModelo).append(" and emc.emc_proibido=false" );

        tmp.append(" order by a.mco_descricao, ");
        tmp.append("b.ela_idadeini, b.ela_idadefim " );

        ResultSet rs = Conexao.executeQuery(st, tmp.toString());
        // sem layout especifico para o modelo: usa o layout padrao do exame
        if (!rs.next()){
          tmp.setLength(0);

          tmp.append(" select a.mco_codigo ");
          tmp.append("       ,a.mco_descricao ");
          tmp.append("       ,a.mco_abreviatura ");
          tmp.append("       ,b.ela_idadeini ");
          tmp.append("       ,b.ela_idadefim ");
          tmp.append("       ,b.ela_idadeinitipo ");
          tmp.append("       ,b.ela_idadefimtipo ");
          tmp.append("       ,b.lay_codigo ");
          tmp.append("   from examelayout b ");
          tmp.append("   left join materialcoleta a on a.fil_codigo = b.fil_codigo and b.mco_codigo = a.mco_codigo ");
          tmp.append("  where b.fil_codigo = ").append(filial);
          tmp.append("    and upper(b.exa_codigo) = upper('").append(StringUtil.textoDB(exame)).append("') ");
          tmp.append("    and b.ela_padrao ");
          tmp.append("  order by a.mco_descricao ");
          tmp.append("          ,b.ela_idadeini ");
          tmp.append("          ,b.ela_idadefim ");

          rs = Conexao.executeQuery(st, tmp.toString());
          usandoPadrao=true;
        }
        else{
          // The check with next() moved past the first row, so the cursor goes back before it and
          // the loop below reads every row.
          rs.beforeFirst();
        }

        // Stays true until a row's material is found already in the combo, and is reset after each
        // row.
        boolean adicionarMaterial=true;
        while (rs.next()) {
          DadosMaterialIdadeMetodo d=null;
          // The whole combo is scanned, so a material already added collects the new age range
          // instead of being added twice. For example, rows (5, Sangue, 0-12) and (5, Sangue,
          // 13-99) give one item with two ages.
          for(int i=0;i < comboMaterial.getItemCount();i++){
            if(((DadosMaterialIdadeMetodo)comboMaterial.getItemAt(i)).getCodigo() == rs.getInt("mco_codigo")){
              d = (DadosMaterialIdadeMetodo)comboMaterial.getItemAt(i);
              adicionarMaterial=false;
              break;
            }
          }
          if(adicionarMaterial){
            d=new DadosMaterialIdadeMetodo(rs.getInt("mco_codigo"), rs.getString("mco_descricao"));
            d.setAbreviatura(rs.getString("mco_abreviatura"));
          }

          // Each row becomes one age range, identified by its bounds and their unit codes, which
          // also key the method query below.
          DadosIdade idade=new DadosIdade(rs.getInt("ela_idadeini") ,rs.getInt("ela_idadefim") ,rs.getString("ela_idadeinitipo"),rs.getString("ela_idadefimtipo"));

          tmp.setLength(0);
          tmp.append("select a.met_codigo, b.met_descricao ");
          tmp.append("from examelayoutmetodo a ");
          tmp.append("left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
          tmp.append("where a.fil_codigo = ").append(filial);
          tmp.append(" and a.exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
          tmp.append(" and a.mco_codigo = ").append(rs.getString("mco_codigo"));
          // Only the fallback query selects lay_codigo, so it is read only when usandoPadrao is
          // set; otherwise the caller's model is used.
          tmp.append(" and a.lay_codigo = ").append( (usandoPadrao ? rs.getInt("lay_codigo") : codigoModelo) );
          tmp.append(" and a.ela_idadeini = ").append(rs.getString("ela_idadeini"));
          tmp.append(" and a.ela_idadefim = ").append(rs.getString("ela_idadefim"));
          tmp.append(" and a.ela_idadeinitipo = '").append(rs.getString("ela_idadeinitipo")).append("' ");
          tmp.append(" and a.ela_idadefimtipo = '").append(rs.getString("ela_idadefimtipo")).append("' ");

          ResultSet rsM =Conexao.executeQuery(st2,tmp);
          while(rsM.next()){
        	  idade.adicionarMetodo(rsM.getString("met_codigo"), rsM.getString("met_descricao"));
          }
          // Records the default layout in use so getCodigoModelo reports it; with rows from
          // several default layouts it ends as the last row's code.
          if(usandoPadrao) {
        	  codigoModelo=rs.getString("lay_codigo");
          }
          // The age is attached before a new material is added, so the first material enters the
          // combo already holding its first age range.
          d.adicionarIdade(idade);

          if(adicionarMaterial){
            combo.addItem(d);
          }
          adicionarMaterial=true;
        }

        // posCombo is always 0 here, so the first material is selected, which lets actionPerformed
        // refill the age combo with that material's full age list.
        if (combo.getItemCount() > 0) {
          combo.setSelectedIndex(posCombo > -1 ? posCombo : 0);
        }
      }
      catch (Exception e) {
        // Any failure is shown to the user, and the combo keeps whatever items were added before
        // it.
        ErrorLogger.mostraMensagem(null,e.getMessage(),e.getStackTrace(),"ExameUtil: 205");
      }
      finally{
        Conexao.fecharStatement(st,st2);
      }
    }
  }
  }

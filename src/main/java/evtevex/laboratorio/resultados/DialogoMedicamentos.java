/*
 * Modal dialog that lists medicines from a ModeloResultSet, with two read-only tabs showing the
 * indication and interaction text of the selected row. The dialog implements ListSelectionListener
 * and is handed to ComponenteFactory.novoJTable along with the model. valueChanged copies the
 * selected Registro's mto_indicacao and mto_interacao into the tabs. iniciar builds the layout,
 * fixes the widths of columns 1 to 3 and selects the first row when one exists.
 */
package evtevex.laboratorio.resultados;

import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class DialogoMedicamentos extends JDialog implements ListSelectionListener{

private JTextArea textIndicacao = new JTextArea();
private JTextArea textInteracao = new JTextArea();

private JTable tableMedicamentos;

private ModeloResultSet modelo;

/**
 * Returns null for an owner that is neither a Frame nor a Dialog, so callers must check the
 * result.
 */
public static DialogoMedicamentos novaInstancia(Object pai, ModeloResultSet modelo){
   if (pai instanceof java.awt.Frame)
      return new DialogoMedicamentos((java.awt.Frame)pai, modelo);
   else if (pai instanceof java.awt.Dialog)
      return new DialogoMedicamentos((java.awt.Dialog)pai, modelo);
   else
      return null;
}//---------------------------------- novaInstancia

public DialogoMedicamentos(java.awt.Frame pai, ModeloResultSet modelo){
   super(pai, "Medicamentos", true);
   iniciar(modelo);
}//------------------------------- DialogoMedicamentos

public DialogoMedicamentos(java.awt.Dialog pai, ModeloResultSet modelo){
   super(pai, "Medicamentos", true);
   iniciar(modelo);
}//------------------------------- DialogoMedicamentos

/**
 * With no selection the index is -1; when getRegistro yields null, both text areas keep their
 * previous content.
 */
public void valueChanged(ListSelectionEvent e){
   Registro reg = modelo.getRegistro(tableMedicamentos.getSelectedRow());
   if (reg != null){
      textIndicacao.setText(reg.getString("mto_indicacao"));
      textInteracao.setText(reg.getString("mto_interacao"));
   }
}//--------------------------- valueChanged

private void iniciar(ModeloResultSet modelo){
   JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT,3,3));
   getContentPane().setLayout(new BorderLayout());
   getContentPane().add(panel, BorderLayout.SOUTH);
   panel.add(ComponenteFactory.novoJButton("Fechar", 'F', new ActionListener(){
      public void actionPerformed(ActionEvent e){
         DialogoMedicamentos.this.dispose();
      }
   }, null, null));
   // The panel variable is reused for the center area: the table sits in row 0 and the tabs in row
   // 1, both with weight 0.5, so they share the height evenly.
   getContentPane().add(panel = new JPanel(new GridBagLayout()), BorderLayout.CENTER);
   GridBagConstraints cons = new GridBagConstraints(0,0, 1,1,0.5,0.5,GridBagConstraints.CENTER,
                                                    GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0);
   // Set before the table is built and its first row selected, since valueChanged reads this
   // field.
   this.modelo = modelo;
   panel.add(new JScrollPane(tableMedicamentos = ComponenteFactory.novoJTable(modelo, this, new int[0])), cons);
   cons.gridy = 1;
   JTabbedPane tabbed = new JTabbedPane(JTabbedPane.TOP);
   tabbed.addTab("Indicação", textIndicacao);
   tabbed.addTab("Interação", textInteracao);
   textIndicacao.setEditable(false);
   textInteracao.setEditable(false);
   panel.add(tabbed, cons);
   TableColumnModel model = tableMedicamentos.getColumnModel();
   // Equal minimum and maximum widths lock columns 1, 2 and 3 at 60, 100 and 70 pixels, leaving
   // the rest to column 0. The renderer below aligns those three columns right, center and center.
   model.getColumn(1).setMaxWidth(60); model.getColumn(1).setMinWidth(60);
   model.getColumn(2).setMaxWidth(100); model.getColumn(2).setMinWidth(100);
   model.getColumn(3).setMaxWidth(70); model.getColumn(3).setMinWidth(70);
   CorTableCellRenderer renderer = new CorTableCellRenderer();
   renderer.setAlinhamentoColuna(1, JLabel.RIGHT);
   renderer.setAlinhamentoColuna(2, JLabel.CENTER);
   renderer.setAlinhamentoColuna(3, JLabel.CENTER);
   tableMedicamentos.setDefaultRenderer(Object.class, renderer);
   // Selecting row 0 fills the tabs as soon as the dialog opens; an empty model leaves them blank.
   if (tableMedicamentos.getRowCount() > 0)
       tableMedicamentos.getSelectionModel().setSelectionInterval(0,0);
   setSize(new Dimension(550, 300));
   ScreenUtil.centralizar(this);
}//--------------------------------------------- iniciar

}//################################################ FIM DAS CLASSES

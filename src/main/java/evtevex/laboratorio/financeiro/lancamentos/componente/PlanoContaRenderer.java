/*
 * Renders plano-de-conta table cells, painting the text red when the plano in the row's bean has
 * operacao "S" (case-insensitive) and black otherwise. It maps the view row through the table's
 * row sorter and reads the bean from model column 5. tipoTela chooses between the lançamento and
 * receber/pagar bean types.
 */
package evtevex.laboratorio.financeiro.lancamentos.componente;

import evtevex.model.bean.financeiro.LancamentoPlanoContaBean;
import evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class PlanoContaRenderer extends DefaultTableCellRenderer{
	
	private JTable tablePlanoConta = null;
	private int tipoTela = PanelPlanoContaCentroCusto.TIPO_LANCAMENTO;
	
    public PlanoContaRenderer(	int tipoTela,
    								JTable tablePlanoConta){
    	
    	this.tablePlanoConta = tablePlanoConta;
    	this.tipoTela = tipoTela;
    	
    }

    @Override
    public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
    	
    	Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
    	
    	setValue(value);
    	
    	// Sorted view rows differ from model rows, so the index is converted before reading column
    	// 5 of the model.
    	row = table.getRowSorter().convertRowIndexToModel(row);
    	
        // The renderer component is shared across cells, so the colour is reset to black before
        // deciding whether it should be red.
        c.setForeground(Color.black);
        
        if(tablePlanoConta != null && tablePlanoConta.getModel() != null && tablePlanoConta.getModel().getRowCount()>=0){
        	
        	if(row>=0){
  	        	if(tipoTela==PanelPlanoContaCentroCusto.TIPO_LANCAMENTO){
  			        LancamentoPlanoContaBean lcc = (LancamentoPlanoContaBean) tablePlanoConta.getModel().getValueAt(row, 5);
  			        
  			        PlanoContaVO p = lcc.getPlanoConta();
  			        
 			 		// A bean with no plano, or a plano with no operacao, stays black.
 			 		if(p!=null && p.getOperacao() != null && p.getOperacao().equalsIgnoreCase("S")){
 			 			c.setForeground(Color.RED);
 					}	
  			        
  		        }else{
  		        	
  		        	ReceberPagarPlanoContaBean lcc = (ReceberPagarPlanoContaBean) tablePlanoConta.getModel().getValueAt(row, 5);
  			        
  			        PlanoContaVO p = lcc.getPlanoConta();
  			        
 			 		if(p!=null && p.getOperacao() != null && p.getOperacao().equalsIgnoreCase("S")){
 			 			c.setForeground(Color.RED);
 					}	
  		        	
  		        }
        }
	    
        }
        return c;
    
    }

}

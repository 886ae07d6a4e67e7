/*
 * Renders centro-de-custo table cells and shows in bold the rows whose centro is linked to the
 * plano de conta selected in the companion table. For each cell it maps the view row to the model
 * and reads the beans stored in column 5 of both tables. It then asks CentroCustoPlanoContaService
 * for the links of that filial and centro, and shows the text bold when the selected plano's
 * reduzido is among them. Whatever is selected, rows whose centro has operacao "S" are drawn in
 * red. tipoTela picks between the lançamento beans and the receber/pagar beans.
 */
package evtevex.laboratorio.financeiro.lancamentos.componente;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.CentroCustoPlanoContaBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaBean;
import evtevex.model.bean.financeiro.ReceberPagarCentroCustoBean;
import evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean;
import evtevex.service.cadastro.financeiro.CentroCustoPlanoContaService;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class CentroCustoRenderer extends DefaultTableCellRenderer{
	
	private JTable tablePlanoConta = null;
	private JTable tableCentroCusto = null;
	/**
	 * Compared with PanelPlanoContaCentroCusto.TIPO_LANCAMENTO; any other value selects the
	 * receber/pagar bean types.
	 */
	private int tipoTela = PanelPlanoContaCentroCusto.TIPO_LANCAMENTO;
	
    public CentroCustoRenderer(	int tipoTela,
    								JTable tablePlanoConta,
    								ArrayList<AbstractThreadBean> planosContas,
    								JTable tablePlanoContaCentroCusto,
    								ArrayList<AbstractThreadBean> centrosCusto){
    	
    	this.tablePlanoConta = tablePlanoConta;
    	this.tableCentroCusto = tablePlanoContaCentroCusto;
    	this.tipoTela = tipoTela;

    }

    @Override
    public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
    	
    	Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
    	Boolean isContido=false;
    	
    	this.setValue(value);
    	
    	// Maps the view row to the model row so getValueAt reads the bean shown at that position
    	// when the table is sorted; for example, view row 0 may be model row 3.
    	row = tableCentroCusto.getRowSorter().convertRowIndexToModel(row);
    	
		Font f = c.getFont();
		
		// DefaultTableCellRenderer returns the same component for every cell, so colour and font
		// are reset here; otherwise red or bold from a previous cell would carry over.
		c.setForeground(Color.black);
		c.setFont(new Font(f.getName(), Font.PLAIN, f.getSize()));
    	
    	// With no plano row selected the bold check is skipped and only the red rule below
    	// applies.
    	if(tablePlanoConta.getSelectedRow() >= 0){

        	if(tipoTela==PanelPlanoContaCentroCusto.TIPO_LANCAMENTO){
        	
				LancamentoPlanoContaBean pc = (LancamentoPlanoContaBean)tablePlanoConta.getModel().getValueAt(tablePlanoConta.getRowSorter().convertRowIndexToModel(tablePlanoConta.getSelectedRow()), 5);
				
				LancamentoCentroCustoBean lcc = (LancamentoCentroCustoBean) tableCentroCusto.getModel().getValueAt(row, 5);
				
				// Queried on every paint of this cell, keyed by the plano's filial code and the
				// centro's reduzido, both passed as strings.
				Set<CentroCustoPlanoContaBean> listaPlanos =  new CentroCustoPlanoContaService().getBeanCentro(String.valueOf(pc.getFilial().getCodigo()), String.valueOf(lcc.getCentroCusto().getReduzido()));
				
				if(lcc != null && pc != null){
					
				for (CentroCustoPlanoContaBean aux : listaPlanos) {
					
					// Both reduzidos are unboxed with intValue, so the match is numeric rather
					// than by object identity.
					if((aux.getPlanoConta().getReduzido()).intValue() == pc.getPlanoConta().getReduzido().intValue()){
					
						isContido = true;
						// Painting writes the selected plano into the centro bean, so the model
						// bean changes as a side effect of rendering.
						lcc.setPlanoConta(pc.getPlanoConta());
						break;
						
					}
					
				}

				if(isContido){
					
					c.setFont(f = new Font(f.getName(), Font.BOLD, f.getSize()));
					
				}else{
					
					c.setFont(f = new Font(f.getName(), Font.PLAIN, f.getSize()));
					
				}
			
			}else{
				
				c.setFont(f = new Font(f.getName(), Font.PLAIN, f.getSize()));
				
			}
				
			}else{
				
	        	// Unlike the lançamento branch, this one also requires the centro table to have
	        	// rows.
	        	if(tableCentroCusto.getModel().getRowCount()>0){
	
					ReceberPagarPlanoContaBean pc = (ReceberPagarPlanoContaBean)tablePlanoConta.getModel().getValueAt(tablePlanoConta.getRowSorter().convertRowIndexToModel(tablePlanoConta.getSelectedRow()), 5);
					
					ReceberPagarCentroCustoBean lcc = (ReceberPagarCentroCustoBean) tableCentroCusto.getModel().getValueAt(row, 5);
					
					Set<CentroCustoPlanoContaBean> listaPlanos =  new CentroCustoPlanoContaService().getBeanCentro(String.valueOf(pc.getFilial().getCodigo()), String.valueOf(lcc.getCentroCusto().getReduzido()));
					
					if(lcc != null && pc != null){
						
					for (CentroCustoPlanoContaBean aux : listaPlanos) {
						
						if((aux.getPlanoConta().getReduzido()).intValue() == pc.getPlanoConta().getReduzido().intValue()){
						
							isContido = true;
							lcc.setPlanoConta(pc.getPlanoConta());
							break;
							
						}
						
					}
	
					if(isContido){
						
						c.setFont(f = new Font(f.getName(), Font.BOLD, f.getSize()));
						
					}else{
						
						c.setFont(f = new Font(f.getName(), Font.PLAIN, f.getSize()));
						
					}
				
				}else{
					c.setFont(f = new Font(f.getName(), Font.PLAIN, f.getSize()));
					
				}
				
				}
				
			}

    	}
	        
	        // Operacao "S" is matched case-insensitively; a null centro or operacao leaves the
	        // text black.
	        if(tipoTela==PanelPlanoContaCentroCusto.TIPO_LANCAMENTO){
		        LancamentoCentroCustoBean lcc = (LancamentoCentroCustoBean) tableCentroCusto.getModel().getValueAt(row, 5);
		 		if(lcc.getCentroCusto()!=null && lcc.getCentroCusto().getOperacao()!=null && lcc.getCentroCusto().getOperacao().equalsIgnoreCase("S")){
		 			c.setForeground(Color.RED);
				}
		        
	        }else{
	        	
	        	ReceberPagarCentroCustoBean lcc = (ReceberPagarCentroCustoBean) tableCentroCusto.getModel().getValueAt(row, 5);
		 		if(lcc.getCentroCusto()!=null && lcc.getCentroCusto().getOperacao()!=null && lcc.getCentroCusto().getOperacao().equalsIgnoreCase("S")){
		 			c.setForeground(Color.RED);
				}
	        	
	        }
	    
        return c;
    }

}

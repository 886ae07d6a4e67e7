/*
 * Modal dialog that lists the cancellation history of one requisition in one branch. On
 * construction it lays out a history table beside an exam table, loads rows from
 * HistoricoCancelamentoUtil.getHistoricos, and makes each selection in the history table refill
 * the exam table. Each history row is given seven values, though the model is built with six
 * column names. The seventh, at index COLUNA_EXAMES, is that entry's list of exams, read back when
 * the row is selected. The Fechar button only hides the dialog, so the caller can still read the
 * selection afterwards through getRequisicao and getFilial.
 */
package evtevex.integracaooperadoras.sistemas.historicocancelamento;

import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class HistoricoCancelamento extends JDialog implements ActionListener
{
	/**
	 * Index of the seventh value in each history row, the List of HistoricoCancelamentoExameDTO
	 * that setCodigoPesquisa stores there; it lies past the six header names given to
	 * modeloHistorico.
	 */
	private static final int COLUNA_EXAMES = 6;
	private ModeloGridTable modeloHistorico = new ModeloGridTable(new String[]{	"Código", 
																				"Guia", 
																				"Data/hora Cancelamento", 
																				"Usuário", 
																				"Cancelado?",
																				"Retorno Cancelamento"});
	private ModeloGridTable modeloExames = new ModeloGridTable(new String[]{"Código", "Mat."});
	
	private JTable tableHistorico = new JTable(modeloHistorico);
	private JScrollPane scrollHistorico = new JScrollPane (tableHistorico);
	private JTable tableExames = new JTable(modeloExames);
	private JScrollPane scrollExames = new JScrollPane (tableExames);
	
	private String codigoFilial;
	private String codigoRequisicao;
	
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
    
    /**
     * Chooses the constructor by the owner's runtime type. Any other owner, including null, fails
     * both instanceof tests and yields null, so callers must check the result.
     */
    public static HistoricoCancelamento novaInstancia(Object owner, String filial, String requisicao)
    {
    	if(owner instanceof Frame)
    		return new HistoricoCancelamento((Frame) owner, filial, requisicao);
    	else if(owner instanceof Dialog)
    		return new HistoricoCancelamento((Dialog) owner, filial, requisicao);
    	
    	return null;
    }
    
	/**
	 * The filial and requisicao fields are set before setCodigoPesquisa because that method
	 * queries by codigoRequisicao and codigoFilial. setLocationRelativeTo runs after montaTela has
	 * set the 820 by 350 size, so the position is computed from the final size.
	 */
	public HistoricoCancelamento(Frame owner, String filial, String requisicao)
	{
		super(owner, "Informações do cancelamento de guia");
		codigoFilial = filial;
		codigoRequisicao = requisicao;
		montaTela();
		setLocationRelativeTo(owner);
		setCodigoPesquisa();
	}
	
	public HistoricoCancelamento(Dialog owner, String filial, String requisicao)
	{
		super(owner, "Informações do cancelamento de guia");
		codigoFilial = filial;
		codigoRequisicao = requisicao;
		montaTela();
		setLocationRelativeTo(owner);
		setCodigoPesquisa();
	}
	
	public void montaTela()
	{
		this.setModal(true);
		this.setSize(new Dimension(820, 350));
		((JPanel) this.getContentPane()).setBorder(ScreenUtil.criarBordaVazia());
		
		modeloHistorico.setColumnSize(new int[]{20,35,55,30,0}, tableHistorico);
		modeloExames.setColumnSize(new int[]{70,50}, tableExames);
		
		tableHistorico.getSelectionModel().addListSelectionListener( new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                // Only a row whose exam list is non-null refills the exam table; if it is null,
                // the table keeps showing the exams of the row selected before.
                if(modeloHistorico.getValueAt(tableHistorico.getSelectedRow(), COLUNA_EXAMES) != null)
                {
	            	// Clearing first keeps the previously selected row's exams from mixing with
	            	// the new ones.
	            	modeloExames.clear();
	
					@SuppressWarnings("unchecked")
					List<HistoricoCancelamentoExameDTO> registros = (List<HistoricoCancelamentoExameDTO>) modeloHistorico.getValueAt(tableHistorico.getSelectedRow(), COLUNA_EXAMES);
	                for(HistoricoCancelamentoExameDTO r : registros)
	                    modeloExames.addLine(new String[] { r.getExame(),r.getMaterial()});
                }
            }
        });
		
		
		// The history panel is pinned at a preferred and minimum size of 615 by 350, so the exam
		// table beside it gets the rest of the dialog's width.
		JPanel pabelHistorico = new JPanel(new BorderLayout());
		pabelHistorico.add(scrollHistorico, BorderLayout.CENTER);
		pabelHistorico.setSize(new Dimension(615, 350));
		pabelHistorico.setPreferredSize(new Dimension(615, 350));
		pabelHistorico.setMinimumSize(new Dimension(615, 350));
		
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.gridx = 0;
		c.gridy = 0;
		
		c.fill = GridBagConstraints.BOTH;
		
		// c is reused for every cell, so the exam cell keeps this weightx of 1.0. Row 0 takes
		// extra height because the exam cell sets weighty 1.0, while the button row stays at
		// weighty 0.
		c.weightx = 1.0;
		c.weighty = 0.0;
		this.add(pabelHistorico,c);
		
		c.gridx = 1;
		c.weighty = 1.0;
		this.add(scrollExames,c);
		
		// c still carries gridx 1 and weightx 1.0 from the exam cell; only gridy, gridwidth, fill
		// and weighty change for the button row.
		c.gridy = 1;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0.0;
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p.add(buttonFechar);
		
		this.add(p,c);
	}
	
	/**
	 * Appends one row per DTO without clearing the model, so calling it again adds the same
	 * entries a second time. The seventh value is the DTO's exam list that the selection listener
	 * reads.
	 */
	public void setCodigoPesquisa()
	{
		List<HistoricoCancelamentoDTO> historicos = HistoricoCancelamentoUtil.getHistoricos(codigoRequisicao, codigoFilial);
		
		for(HistoricoCancelamentoDTO hist : historicos)
		{
			modeloHistorico.addLine(new Object[]{	hist.getCodigo(),
													hist.getGuia(),
													hist.getDataHoraCancelamento(),
													hist.getUsuario(),
													hist.getIsCancelado(),
													hist.getRetornoCancelamento(),
													hist.getExames()});
		}
	}
	
	/**
	 * Returns the text in column 1 of the selected row, which setCodigoPesquisa fills from
	 * getGuia. With no selection it returns an empty string. toString throws if that cell holds
	 * null.
	 */
	public String getRequisicao()
	{
		if(tableHistorico.getSelectedRow() > -1)
			return modeloHistorico.getValueAt(tableHistorico.getSelectedRow(), 1).toString();
		return "";
	}
	
	/**
	 * Returns the text in column 0 of the selected row, filled from getCodigo, or an empty string
	 * when no row is selected.
	 */
	public String getFilial()
	{
		if(tableHistorico.getSelectedRow() > -1)
			return modeloHistorico.getValueAt(tableHistorico.getSelectedRow(), 0).toString();
		return "";
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Hides the dialog instead of disposing of it, so after a modal show returns, the dialog
		// and its table selection are still there for the caller to read.
		this.setVisible(false);
	}
}

/*
 * Dialog built on AbstractDialogoOKCancelar that lets the user choose which current account a
 * reversal uses: a default account or the account of the given lancamento. Each constructor keeps
 * a default account that is passed in, or otherwise looks one up. The Dialog-owned constructor
 * uses the cash account parameter of Variaveis.filialPadrao, and the Frame-owned one uses the cash
 * account of the lancamento's branch. Both then store the lancamento and call iniciar, which fills
 * the payment and value labels and two radio buttons. novaInstancia returns null when no choice is
 * needed, and getContaSelecionada turns the selected radio button into an account.
 */
package evtevex.laboratorio.recepcao.util;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class SolicitarContaEstorno extends AbstractDialogoOKCancelar
{
    private JLabel			labelTipoPagamento	= new JLabel();
    private JLabel			labelValor			= new JLabel();
    /**
     * Grouping makes the two radio buttons mutually exclusive.
     */
    private ButtonGroup		bg					= new ButtonGroup();
    /**
     * Created during field initialisation, before the constructor body runs; iniciar later appends
     * the account names to these captions.
     */
    private JRadioButton 	radioContaPadrao		= ComponenteFactory.novoJRadioButton("Padrão", 
    																			 'P',
    																			 this,
    																			 null,
    																			 null);
    private JRadioButton 	radioContaPagamento	= ComponenteFactory.novoJRadioButton("Pagamento",
    																			 'm',
    																			 this,
    																			 null,
    																			 null);
    private JPanel 			panelConta			= new JPanel(new GridBagLayout());
    /**
     * Either the account passed in or the one looked up; it stays null when the lookup fails.
     */
    private ContaCorrenteVO contaPadrao			= null;
    private LancamentoBean	lancamentoAux		= null;
    
    public SolicitarContaEstorno(final Dialog pai, final String titulo, final ContaCorrenteVO contaPadrao, final LancamentoBean lancamento)
    {
        super(pai, titulo);
        
        // A default account passed by the caller takes precedence over any lookup.
        if (contaPadrao != null)
        {
        	this.contaPadrao = contaPadrao;
        }
        else
        {
        	try
			{
				// The lookup key is the default branch plus ParametrosGerais.getContaCaixa() as a
				// string.
				this.contaPadrao = (ContaCorrenteVO) new ContaCorrenteService().get(Variaveis.filialPadrao, 
										  String.valueOf(ParametrosGerais.getContaCaixa()));
			}
			catch (Exception e)
			{
				// The failure is shown and construction continues with contaPadrao unset.
				ErrorLogger.mostraMensagem(this, "Não foi possível identficiar a conta padrão.\n" + e.getMessage(), 
									   e.getStackTrace());
			}
        }
        
        // Must be assigned before iniciar, which reads the lancamento's payment type, total and
        // account.
        this.lancamentoAux = lancamento;
        
        iniciar();
    }
    
    public SolicitarContaEstorno(final Frame pai, final String titulo, final ContaCorrenteVO contaPadrao, final LancamentoBean lancamento)
    {
        super(pai, titulo);
        
        if (contaPadrao != null)
        {
        	this.contaPadrao = contaPadrao;
        }
        else
        {
        	try
			{
				// Unlike the Dialog-owned constructor, this one derives the default from the
				// lancamento's own branch, so lancamento must not be null here.
				this.contaPadrao = (ContaCorrenteVO) FinanceiroUtil.getContaCaixaPadrao(lancamento.getFilial().getCodigo().toString()).toVO();
			}
			catch (Exception e)
			{
				ErrorLogger.mostraMensagem(this, "Não foi possível identificar a conta padrão.\n" + e.getMessage(), 
									   e.getStackTrace());
			}
        }
        
        this.lancamentoAux = lancamento;
        
        iniciar();
    }
    
    /**
     * Null means either an unsupported owner or no choice to offer, and callers cannot tell these
     * apart.
     */
    public static SolicitarContaEstorno novaInstancia(Object pai, ContaCorrenteVO contaPadrao, final LancamentoBean lancamento) 
    {
    	SolicitarContaEstorno tela = null;
    	if(pai instanceof Frame) 
    	{
    		tela = new SolicitarContaEstorno((Frame)pai, "Selecionar conta", contaPadrao, lancamento);
        }
        else if (pai instanceof Dialog)
        {
        	tela = new SolicitarContaEstorno((Dialog)pai, "Selecionar conta", contaPadrao, lancamento);
        }
        else
        {
        	return null;
        }
    	
    	// Se a conta do lançamento principal for igual ao conta selecionado não deve chamar o guia
    	if (contaPadrao != null && contaPadrao.getReduzido().intValue() == lancamento.getContaCorrente().getReduzido().intValue())
    	{
    		return null;
    	}
    	
    	return tela;
    }
    
    private void iniciar()
	{
    	// Cancelar is hidden, so the user can only confirm one of the two accounts.
    	this.buttonCancelar.setVisible(false);
    	this.setSize(new Dimension(230, 180));
        this.setResizable(false);
        
        bg.add(radioContaPadrao);
        bg.add(radioContaPagamento);
        
        panelConta.setBorder(new TitledBorder("Conta"));
        
        labelTipoPagamento.setText("Pagamento: " + Tipos.tipoPagamento(lancamentoAux.getTipoPagamento()));
        labelValor.setText("Valor: " + Funcoes.formataDecimal(lancamentoAux.getValorTotal().doubleValue()));
        radioContaPadrao.setText(radioContaPadrao.getText() + " (" + contaPadrao.getConta() + ")");
        radioContaPagamento.setText(radioContaPagamento.getText() + " (" + lancamentoAux.getContaCorrente().getConta() + ")");
        JPanel panelCentral = this.getPanelCentral();
        
        // Montando Grid de informações da conta
        panelCentral.setLayout(new GridBagLayout());
        // Central grid: row 0 holds the payment type, row 1 the value, and row 2 the account
        // panel.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST; 
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 5, 1, 1);
        
        panelCentral.add(labelTipoPagamento, c);
        c.gridy++;
        panelCentral.add(labelValor, c);
        c.gridy++;
        // Weight and BOTH fill are applied only before adding panelConta, so it alone absorbs the
        // extra space.
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        
        panelCentral.add(panelConta, c);
        
        // Montando grid da seleção da conta
        c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        
        panelConta.add(radioContaPadrao, c);
        c.gridy++;
        panelConta.add(radioContaPagamento, c);

        // Preselecting the default means that confirming without a change returns contaPadrao.
        this.radioContaPadrao.setSelected(true);
    }
    
    /**
     * Returns contaPadrao when "Padrão" is selected, and otherwise the lancamento's own account
     * object.
     */
    public ContaCorrenteVO getContaSelecionada()
    {
    	if (this.radioContaPadrao.isSelected())
    	{
    		return this.contaPadrao;
    	}
    	else // Caso contrário, usa a conta do lançamento
    	{
    		return this.lancamentoAux.getContaCorrente();
    	}
    }
}

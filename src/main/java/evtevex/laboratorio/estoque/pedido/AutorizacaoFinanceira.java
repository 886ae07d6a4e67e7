/*
 * Reuses the entry-invoice cancellation screen to authorize payment of an entry invoice. It adds
 * Autorizar and Imprimir buttons and rebuilds the bottom button panel. Button state follows
 * whether the loaded notaFiscalBean already has a financial-authorization timestamp. Authorizing
 * stamps the current time and the logged-in user on the bean and saves it through
 * NotaFiscalService, then calls Conexao.arquivaSQL on success or Conexao.anulaSQL on failure.
 * Printing builds the authorization report for the loaded invoice code in the default branch.
 */
package evtevex.laboratorio.estoque.pedido;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.relatorios.estoque.pedido.RelatorioAutorizacaoFinanceira;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Esta classe tem como objetivo confirmar e autorizar o pagamento de Notas
 * Fiscais de Entrada.
 */
public class AutorizacaoFinanceira extends CancelamentoNotaEntrada {
	/**
	 * Enabled only while an invoice is loaded and not yet authorized, as controlaCampos decides.
	 */
	protected JButton	buttonAutorizar		= new JButton("Autorizar");
	/**
	 * Enabled only for an invoice that already carries an authorization timestamp.
	 */
	private JButton     buttonImprimir      = new JButton("Imprimir");
	
	
	/**
	 * Método que confirma qual módulo do sistema esta sendo acessado.
	 * 
	 * @return codigo do modulo de acesso
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("1200200400");
	}
	/**
	 * Método contrutor da classe.
	 */
	public AutorizacaoFinanceira() {
		super(false);

		Funcoes.criaBarraDescricao(this, "Autorização Financeira", "Autorização de pagamento de Notas Fiscais de Entrada", "estoque/autorizacao_financeira.jpg");

		this.buttonAutorizar.setMnemonic('A');
		this.buttonAutorizar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				autorizarNotaFiscal();
			}
		});
		
        this.buttonImprimir.setMnemonic('I');
        this.buttonImprimir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Two separate statements are handed to the report generator. notaFiscalBean is
                // only read here when the button is enabled, which requires a loaded, authorized
                // invoice.
                Statement st1 = Conexao.getStatement(),
                          st2 = Conexao.getStatement();
                JDialog diag = new RelatorioAutorizacaoFinanceira().gerarRelatorio(Laboratorio.getInstancia(), st1, st2, 
                		Variaveis.filialPadrao, notaFiscalBean.getCodigo().toString());
                diag.setTitle("Impressão de Autorização Financeira");
                diag.setPreferredSize(new Dimension(700, 550));
                diag.setMinimumSize(new Dimension(700, 550));
                ScreenUtil.centralizar(diag);
                diag.setVisible(true);
            }
        });
        
        // The panel is rebuilt before controlaCampos runs, so the state it sets applies to buttons
        // already placed.
        montaPanelBotoes();
		// Field initializers run only after the superclass constructor returns. This call sets the
		// state of the two new buttons once they exist.
		controlaCampos();
	}

	 /**
     * Monta a janela de controle de botões
     */
    private void montaPanelBotoes() {
        // remove todos os componentes colocados anteriormente
        this.panelBotoes.removeAll();

        // objeto de controle
        GridBagConstraints c = new GridBagConstraints();

        // panel de auxilio (impressao)
        JPanel panelImprimir = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelImprimir.add(buttonImprimir);
        
        // panel de botoes principais (novo, autorizar, cancelar, fechar)
        JPanel panelBotoesBasicos = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelBotoesBasicos.add(buttonNovo);
        panelBotoesBasicos.add(buttonAutorizar);
        panelBotoesBasicos.add(buttonCancelar);
        panelBotoesBasicos.add(buttonFechar);

        // panelprincipal (que receberá todos estes outros)
        this.panelBotoes.setLayout(new GridBagLayout());
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        // Both sub-panels get weight 1 and share the extra width: Imprimir stays at the left, the
        // main buttons align right.
        c.weightx = 1;
        c.weighty = 0;
        this.panelBotoes.add(panelImprimir, c);
        c.gridx++;
        this.panelBotoes.add(panelBotoesBasicos, c);
    }
    
    @Override
    public void controlaCampos() {
        // If this override runs during the superclass constructor, the button fields are still
        // null; the null checks below guard that case.
        super.controlaCampos();
        
        if( buttonImprimir != null ) {
            // With a loaded invoice exactly one of the two buttons is enabled; with none loaded
            // both are disabled.
            buttonImprimir.setEnabled( notaFiscalBean != null && notaFiscalBean.getDataHoraAutorizacaoFinanceira() != null );
        }
        
        if( buttonAutorizar != null ) {
            buttonAutorizar.setEnabled( notaFiscalBean != null && notaFiscalBean.getDataHoraAutorizacaoFinanceira() == null );
        }
    }
    /**
     * Metodo que confirma a Nota Fiscal de Entrada.
     */
	private void autorizarNotaFiscal() {
		// Without a loaded invoice the click does nothing.
		if (notaFiscalBean != null) {
			// Timestamp and user are written to the in-memory bean before the service call.
			notaFiscalBean.setDataHoraAutorizacaoFinanceira(new Date());
			UsuarioVO usuario = new UsuarioVO();
			// The user object carries only the login code.
			usuario.setCodigo(Variaveis.login);
			notaFiscalBean.setUsuarioAutorizacaoFinanceira(usuario);
			try {
                new NotaFiscalService().autorizarNotaFiscalEntrada(notaFiscalBean);
                // Re-evaluates the buttons: the bean now has a timestamp, so Autorizar turns off
                // and Imprimir turns on.
                Conexao.arquivaSQL();
                controlaCampos();
            } catch( Exception e ) {
                try {
                    // A failure of anulaSQL is ignored so that the original error is still shown.
                    Conexao.anulaSQL();
                } catch( SQLException e1 ) {
                    // nada a se fazer
                }
                ErrorLogger.mostraMensagem(this, e.getMessage() + " - AutorizacaoFinanceira:autorizaNotaFiscal", e.getStackTrace());
            }
		}
	}
}

/*
 * Provides a modal OK/Cancel dialog that lists account entries and returns the one the user picks.
 * Callers get an instance from novaInstancia with a Frame or Dialog owner, add rows with
 * adicionarLancamentoVO, and show the dialog. Each row array carries the LancamentoVO as a seventh
 * value after the six displayed columns. acaoOk captures the VO from the selected row before the
 * base class handles OK, and getLancamentoSelecionado returns it, or null when no row was
 * selected.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Tipos;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class SelecionarLancamentoLocalizado extends AbstractDialogoOKCancelar {

    /**
     * The index of the seventh value in each row array, which is the VO itself; there are only six
     * headers.
     */
    private final int COLUNA_VO = 6;


    private ModeloGridTable modelo = new ModeloGridTable( new String[] { "Conta", "Tipo", "Vencimento", "Documento", "Pagamento", "Valor" } );

    private JTable tabela = new JTable( modelo );

    private JScrollPane scroll = new JScrollPane( tabela );

    private LancamentoVO lancamentoSelecionado = null;
    
    public SelecionarLancamentoLocalizado(Dialog pai, String titulo) {
        super( pai, titulo );
        montaTela(pai);
    }

    public SelecionarLancamentoLocalizado(Frame pai, String titulo) {
        super( pai, titulo );
        montaTela(pai);
    }

    /**
     * Returns null for any owner that is neither a Frame nor a Dialog, including null.
     */
    public static SelecionarLancamentoLocalizado novaInstancia(Object owner) {
        if (owner instanceof Frame) {
            return new SelecionarLancamentoLocalizado( (Frame) owner, "Selecionar lan\u00e7amento" );
        }else if (owner instanceof Dialog) {
            return new SelecionarLancamentoLocalizado( (Dialog) owner, "Selecionar lan\u00e7amento" );
        }
        return null;
    }
    private void montaTela( Component owner ) {
        setSize( new Dimension( 550, 250 ) );
        setLocationRelativeTo( owner );
        setModal( true );

        // The Documento column gets a width of 0.
        modelo.setColumnSize( new int[] { 100, 70, 80, 0, 70, 70 }, tabela );

        JPanel panelCentro = getPanelCentral();
        panelCentro.setLayout( new BorderLayout() );
        panelCentro.add( scroll, BorderLayout.CENTER );
        // Focus moves into the table on show only when it has rows.
        addComponentListener( new ComponentAdapter() {
            @Override
            public void componentShown( ComponentEvent e ) {
                if( tabela.getRowCount() > 0 )
                    ScreenUtil.requisitarFoco( tabela );
            }

        } );

    }

    @Override
    public boolean acaoOk() {

        // A selected row of -1 or a non-VO value in that cell leaves lancamentoSelecionado null,
        // so an OK with no selection returns null.
        if( tabela.getSelectedRow() > -1 && ( modelo.getValueAt( tabela.getSelectedRow(), COLUNA_VO ) != null && modelo.getValueAt( tabela.getSelectedRow(), COLUNA_VO ) instanceof LancamentoVO ) ) {
            lancamentoSelecionado = (LancamentoVO)modelo.getValueAt( tabela.getSelectedRow(), COLUNA_VO );
        }else {
            lancamentoSelecionado = null;
        }

        // The base class's result is returned unchanged, so closing behaviour is left to it.
        return super.acaoOk();
    }

    public LancamentoVO getLancamentoSelecionado() {return lancamentoSelecionado;}

    public void adicionarLancamentoVO( LancamentoVO lancamento ) {
        // A null entry is ignored. A non-null entry must have a current account and a value, since
        // both are dereferenced while the row is built.
        if( lancamento != null )
            modelo.addLine( new Object[] { lancamento.getContaCorrente().getConta(),
                                           Tipos.tipoLancamentoCaixa( lancamento.getTipo() ),
                                           Funcoes.formataData( "dd/MM/yyyy", lancamento.getDataVencimento() ),
                                           lancamento.getDocumento(),
                                           Tipos.tipoPagamento( lancamento.getTipoPagamento() ),
                                           Funcoes.formataDecimal( lancamento.getValor().doubleValue() ),
                                           lancamento } );
    }


}

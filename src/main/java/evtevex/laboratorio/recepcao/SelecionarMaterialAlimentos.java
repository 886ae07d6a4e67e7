package evtevex.laboratorio.recepcao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Dialogo que exibe os materiais para o alimento e faz o usuario escolher um material
 * para gravar as informacoes nas requisicoes
 * 
 */
class SelecionarMaterialAlimentos extends AbstractDialogoOKCancelar {

    private ModeloGridTable modelo = new ModeloGridTable(new String[] {"Material"});

    private JTable table = new JTable(modelo);

    /**
     * Criar uma nova instancia de {@linkplain SelecionarMaterialAlimentos}
     * @param pai 
     * @return
     */
    public static SelecionarMaterialAlimentos novaInstancia(Object pai) {
        // Any owner that is neither a Frame nor a Dialog, including null, yields null, so callers
        // must check the result.
        if (pai instanceof Frame) {
            return new SelecionarMaterialAlimentos((Frame) pai, "Selecionar material");
        } else if (pai instanceof Dialog) {
            return new SelecionarMaterialAlimentos((Dialog) pai, "Selecionar material");
        }
        return null;
    }
    
    /**
     * Construtor
     * @param pai
     * @param titulo
     */
    public SelecionarMaterialAlimentos(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela(pai);
    }

    /**
     * Construtor
     * @param pai
     * @param titulo
     */
    public SelecionarMaterialAlimentos(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela(pai);
    }

    /**
     * Monta a Interface grafica
     * @param pai
     */
    private void montaTela(Container pai) {
        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(new JLabel("Selecione o material para a requisição"), BorderLayout.NORTH);
        getPanelCentral().add(new JScrollPane(table), BorderLayout.CENTER);
        setSize(new Dimension(300, 250));
        setLocationRelativeTo(pai);
        // Focus is requested on open rather than here, since the table is not yet showing while
        // the dialog is being built.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                ScreenUtil.requisitarFoco(table);
            }
        });
    }

    /**
     * Limpar a lista de materiais
     */
    public void limparMateriais() {
        modelo.clear();
    }

    /**
     * Adicionar um material para possivel selecao do usuario
     * @param material
     */
    public void adicionaMaterial(MaterialColetaVO material) {
        // The value object itself is stored as the cell value, which getMaterialSelecionado casts
        // back to read its code.
        modelo.addLine(new Object[] { material });
    }

    /**
     * Obter o codigo do material selecionado na tabela.
     * @return
     */
    public int getMaterialSelecionado() {
        int row = table.getSelectedRow();
        
        // nao existe nenhuma linha selecionada
        if (row == -1)
            return -1;
        // Returns the code of the material in column 0 of the selected row; an empty table also
        // gives -1.
        return modelo.getRowCount() > 0 ? ((MaterialColetaVO) table.getValueAt(table.getSelectedRow(), 0)).getCodigo()
                : -1;

    }

    public boolean acaoOk() {
        // Any negative code counts as no selection, so the warning is shown and focus goes back to
        // the table.
        if (getMaterialSelecionado() < 0) {
            Funcoes.mensagem(this, "Nenhum material foi selecionado para criar as requisições.", JOptionPane.WARNING_MESSAGE);
            ScreenUtil.requisitarFoco(table);
            return false;
        }
        return true;
    }
}

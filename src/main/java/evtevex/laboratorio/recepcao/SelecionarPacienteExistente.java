/*
 * Shows the given patients in a sortable table and lets the user pick one, ask to register a new
 * patient, or cancel. The constructor copies the list, fills the table with one row per patient,
 * sorts it by name and adds a "Cadastrar novo" button beside Cancel. Button clicks all go through
 * actionPerformed, which sets isOK or isCadastrarNovo and disposes the dialog. The caller then
 * reads isOK, isCadastrarNovo and getPaciente to learn which choice was made.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Dialogo para selecionar um paciente expecifico na lista de pacientes
 * 
 */
public class SelecionarPacienteExistente extends AbstractDialogoOKCancelar implements ActionListener {
    /**
     * Name column index, used to sort the rows alphabetically once they are loaded.
     */
    private final int COLUNA_NOME_PACINETE  = 1;
    /**
     * Last column, with width 1, holds the whole PacienteVO of each row so the selection can be
     * read back without rebuilding it from the visible cells.
     */
    private final int COLUNA_DADOS_PACIENTE = 8;

    private Boolean                       isOK                         = false;
    private boolean                       isCadastrarNovo              = false;
    private ArrayList<PacienteVO>         pacientes                    = new ArrayList<PacienteVO>();
    /**
     * getPaciente returns this empty object unless a row was selected with OK.
     */
    private PacienteVO                    paciente                     = new PacienteVO();
    private ModeloGridTable               modelo                       = new ModeloGridTable(new String[] { "Código",
            "Nome", "Nome Social", "CPF", "RG", "Nascimento", "Celular", "Nome da mãe", "" });
    private JTable                        tablePaciente                = ComponenteFactory.novoJTable(modelo, new int[] {
            70, 0, 180, 100, 100, 80, 100, 160, 1 });
    private JScrollPane                   scrollPaciente               = new JScrollPane(tablePaciente);

    private JButton         buttonNovo = ComponenteFactory .novoJButton("Cadastrar novo", 'N'  , this);

    public SelecionarPacienteExistente(JFrame owner, ArrayList<PacienteVO> pacientes) {
        super(owner, "Cadastros existentes");
        this.pacientes.addAll(pacientes);
        montaTela(owner);
    }

    private void montaTela(JFrame owner) {
        getBotaoOK().setText("Selecionar");
        setLayout(new BorderLayout());
        setSize(985, 200);
        modelo.setColumnSize(new int[] { 70, 0, 180, 100, 100, 80, 100, 160, 1 }, tablePaciente);
        add(scrollPaciente, BorderLayout.CENTER);
        add(getPanelBotoesDireita(), BorderLayout.SOUTH);

        // Rows must be loaded before sorting, or the sort runs on an empty model.
        carregaDados();
        modelo.ordenarColuna(COLUNA_NOME_PACINETE);

        // Cancel is removed and added again so it stays after the new "Cadastrar novo" button.
        getPanelBotoesDireita().remove(getBotaoCancelar());
        getPanelBotoesDireita().add(buttonNovo);
        getPanelBotoesDireita().add(getBotaoCancelar());
    }

    private void carregaDados() {
        for (PacienteVO pac : pacientes) {
            modelo.addLine(new Object[] { pac.getCodigo(), pac.getNome(), pac.getNomeSocial(), pac.getCpf(),
                    pac.getRg(), Funcoes.formataData("dd/MM/yyyy", pac.getDataNascimento()), pac.getCelular(),
                    pac.getNomeMae(), pac });
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonCancelar) {
            // Closing through Cancel leaves both isOK and isCadastrarNovo false.
            dispose();
        }

        if (e.getSource() == buttonOK) {
            // With no row selected this only shows a warning, and the dialog stays open.
            getPacienteSelecionado();
        }

        if (e.getSource() == buttonNovo) {
            // The flag is set before dispose so the caller can tell a request for a new
            // registration apart from a cancel.
            isCadastrarNovo = true;
            dispose();
        }
    }

    /**
     * Obter o objeto Paciente que foi selecionado.
     */
    private void getPacienteSelecionado() {
        if (tablePaciente.getSelectedRow() >= 0) {
            isOK = true;
            paciente = (PacienteVO) modelo.getValueAt(tablePaciente.getSelectedRow(), COLUNA_DADOS_PACIENTE);
            dispose();
        } else
            Funcoes.mensagem(this, "Selecione um paciente", JOptionPane.WARNING_MESSAGE);
    }

    public boolean isOK() {
        return isOK;
    }

    public boolean isCadastrarNovo() {
        return isCadastrarNovo;
    }

    public PacienteVO getPaciente() {
        return paciente;
    }

}

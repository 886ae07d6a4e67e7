/*
 * Builds a detail dialog for a billing requisition out of caption/value JLabel pairs for filial,
 * requisição and paciente, convênio, médico, situação, guia principal, matrícula, dates, titular,
 * validity dates and plano. All the work happens in the constructor. Each caption gets fixed text,
 * while each value label starts empty with equal minimum and preferred sizes. Textless Aux labels
 * act as spacers. The GridBagLayout has six rows: rows 0 to 2 reach out to column 12, and rows 3
 * to 5 split into a left block in columns 0 to 5 and a right block in columns 7 to 9, with spacers
 * in column 6 between them.
 */
package evtevex.laboratorio.financeiro.faturamento;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * <p>Title: G4-Financeiro: Faturamento</p>
 * <p>Description: Detalha requisições faturadas ou não</p>
 */

public class DetalhesRequisicaoFaturamento extends JDialog {

    /**
     * Only these two labels are created at declaration. The constructor creates every other label
     * before the first add, so none of them is null when layout starts.
     */
    private JLabel labelFilial         = new JLabel();
    private JLabel labelVlrFilial      = new JLabel();
    /**
     * The Aux labels never get text. They only reserve a 20x20 gap between caption/value groups.
     */
    private JLabel labelAux1;
    private JLabel labelRequisicao;
    /**
     * Vlr labels hold the values and start empty. The rest are captions whose text is set in the
     * constructor.
     */
    private JLabel labelVlrRequisicao;
    private JLabel labelVlrPaciente;
    private JLabel labelConvenio;
    private JLabel labelVlrCodigoConvenio;
    private JLabel labelVlrDescConvenio;
    private JLabel labelMedico;
    private JLabel labelVlrCRM;
    private JLabel labelVlrMedico;
    private JLabel labelAux2;
    private JLabel labelSituacao;
    private JLabel labelVlrCodSituacao;
    private JLabel labelVlrSituacao;
    private JLabel labelGuiaPrincipal;
    private JLabel labelVlrGuiaPrincipal;
    private JLabel labelAux3;
    private JLabel labelMatricula;
    private JLabel labelVlrMatricula;
    private JLabel labelData;
    private JLabel labelVlrData;
    private JLabel labelAux4;
    private JLabel labelDataFatura;
    private JLabel labelVlrDataFatura;
    private JLabel labelAux5;
    private JLabel labelTitular;
    private JLabel labelVlrTitular;
    private JLabel labelValidadeGuia;
    private JLabel labelVlrValidadeGuia;
    private JLabel labelAux6;
    private JLabel labelValidadeMatricula;
    private JLabel labelVlrValidadeMatricula;
    private JLabel labelAux7;
    private JLabel labelNomePlano;
    private JLabel labelVlrNomePlano;

    /**
     * The dialog is created modal, because true is passed to JDialog.
     */
    public DetalhesRequisicaoFaturamento(Frame owner, String title, boolean modal) {
        super(owner, title, true);
        labelAux1               = new JLabel();
        labelRequisicao         = new JLabel();
        labelVlrRequisicao      = new JLabel();
        labelVlrPaciente        = new JLabel();
        labelConvenio           = new JLabel();
        labelVlrCodigoConvenio  = new JLabel();
        labelVlrDescConvenio    = new JLabel();
        labelMedico             = new JLabel();
        labelVlrCRM             = new JLabel();
        labelVlrMedico          = new JLabel();
        labelAux2               = new JLabel();
        labelSituacao           = new JLabel();
        labelVlrCodSituacao     = new JLabel();
        labelVlrSituacao        = new JLabel();
        labelGuiaPrincipal      = new JLabel();
        labelVlrGuiaPrincipal   = new JLabel();
        labelAux3               = new JLabel();
        labelMatricula          = new JLabel();
        labelVlrMatricula       = new JLabel();
        labelData               = new JLabel();
        labelVlrData            = new JLabel();
        labelAux4               = new JLabel();
        labelDataFatura         = new JLabel();
        labelVlrDataFatura      = new JLabel();
        labelAux5               = new JLabel();
        labelTitular            = new JLabel();
        labelVlrTitular         = new JLabel();
        labelValidadeGuia       = new JLabel();
        labelVlrValidadeGuia    = new JLabel();
        labelAux6               = new JLabel();
        labelValidadeMatricula  = new JLabel();
        labelVlrValidadeMatricula = new JLabel();
        labelAux7               = new JLabel();
        labelNomePlano          = new JLabel();
        labelVlrNomePlano       = new JLabel();
        // Every component goes straight into the content pane. gridBagConstraints4 is replaced by
        // a fresh GridBagConstraints before each add, so no setting leaks from one component to
        // the next.
        this.getContentPane().setLayout(new GridBagLayout());
        labelFilial.setText("Filial:");
        // The first five components of row 0 leave gridx and gridy at RELATIVE, so GridBagLayout
        // places each one to the right of the previous one. Filial caption lands in column 0, its
        // value in 1, the spacer in 2, the Requisição caption in 3 and its value in 4.
        // labelVlrPaciente then names column 5 explicitly to continue the row.
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelFilial, gridBagConstraints4);
        // Minimum equals preferred, so the value box stays 70x20 even while empty. GridBagLayout
        // falls back to minimum sizes when the dialog is smaller than the preferred layout, and
        // this keeps that fallback from shrinking it.
        labelVlrFilial.setMinimumSize(new Dimension(70, 20));
        labelVlrFilial.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelVlrFilial, gridBagConstraints4);
        // Spacer between the filial value and the Requisição caption.
        labelAux1.setMinimumSize(new Dimension(20, 20));
        labelAux1.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelAux1, gridBagConstraints4);
        labelRequisicao.setText("Requisição:");
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelRequisicao, gridBagConstraints4);
        // The requisição value uses the same 70x20 box as the other code values.
        labelVlrRequisicao.setMinimumSize(new Dimension(70, 20));
        labelVlrRequisicao.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelVlrRequisicao, gridBagConstraints4);
        // The 20x20 size is only a floor. With fill HORIZONTAL and weightx 1.0, this label takes
        // extra width, spanning columns 5 to 12, the rightmost reach of the grid.
        labelVlrPaciente.setMinimumSize(new Dimension(20, 20));
        labelVlrPaciente.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 5;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.gridwidth = 8;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.weightx = 1.0;
        this.getContentPane().add(labelVlrPaciente, gridBagConstraints4);
        // Row 1 starts here. The Convênio caption sits in column 0 and the code in column 1. The
        // description spans 11 columns, 2 through 12, so it ends at column 12, the same last
        // column as the paciente label in row 0.
        labelConvenio.setText("Convênio:");
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelConvenio, gridBagConstraints4);
        labelVlrCodigoConvenio.setMinimumSize(new Dimension(70, 20));
        labelVlrCodigoConvenio.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelVlrCodigoConvenio, gridBagConstraints4);
        // Like the other wide value labels, the description relies on fill and weightx for its
        // width, not on its 20x20 size.
        labelVlrDescConvenio.setMinimumSize(new Dimension(20, 20));
        labelVlrDescConvenio.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.gridwidth = 11;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.weightx = 1.0;
        this.getContentPane().add(labelVlrDescConvenio, gridBagConstraints4);
        // Row 2 holds two groups. On the left are the médico caption, the CRM in column 1 and the
        // doctor's name across columns 2 to 4. Column 5 is left empty in this row.
        labelMedico.setText("Médico:");
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelMedico, gridBagConstraints4);
        labelVlrCRM.setMinimumSize(new Dimension(70, 20));
        labelVlrCRM.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelVlrCRM, gridBagConstraints4);
        labelVlrMedico.setMinimumSize(new Dimension(20, 20));
        labelVlrMedico.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.gridwidth = 3;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.weightx = 1.0;
        this.getContentPane().add(labelVlrMedico, gridBagConstraints4);
        // labelAux2 in column 6 opens the gap before the Situação group. Rows 3 to 5 put their
        // spacer in the same column, so the right-hand captions all start in column 7.
        labelAux2.setMinimumSize(new Dimension(20, 20));
        labelAux2.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 6;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelAux2, gridBagConstraints4);
        labelSituacao.setText("Situação:");
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 7;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelSituacao, gridBagConstraints4);
        // The situação code box is 50 wide, narrower than the 70 used for the other codes.
        labelVlrCodSituacao.setMinimumSize(new Dimension(50, 20));
        labelVlrCodSituacao.setPreferredSize(new Dimension(50, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 8;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelVlrCodSituacao, gridBagConstraints4);
        // Value labels from here on are framed by a titled border. The values in row 0, row 1 and
        // the first two of row 2 have none.
        labelVlrSituacao.setBorder(BorderFactory.createTitledBorder(""));
        labelVlrSituacao.setMinimumSize(new Dimension(20, 20));
        labelVlrSituacao.setPreferredSize(new Dimension(20, 20));
        // The situação description spans columns 9 to 12 and, with fill and weightx 1.0, takes a
        // share of any spare width.
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 9;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.gridwidth = 4;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.weightx = 1.0;
        this.getContentPane().add(labelVlrSituacao, gridBagConstraints4);
        // Row 3 starts here. The guia principal value spans columns 1 to 4 with fill HORIZONTAL
        // but no weightx of its own. It therefore fills whatever width those columns receive from
        // other rows, such as the médico name in row 2.
        labelGuiaPrincipal.setText("Guia Principal:");
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 3;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelGuiaPrincipal, gridBagConstraints4);
        labelVlrGuiaPrincipal.setBorder(BorderFactory.createTitledBorder(""));
        labelVlrGuiaPrincipal.setMinimumSize(new Dimension(70, 20));
        labelVlrGuiaPrincipal.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 3;
        gridBagConstraints4.gridwidth = 4;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelVlrGuiaPrincipal, gridBagConstraints4);
        // setRequestFocusEnabled(false), used here and on labelVlrMatricula, hints to the look and
        // feel not to give the label focus when clicked. The other labels keep the default.
        labelAux3.setMinimumSize(new Dimension(20, 20));
        labelAux3.setPreferredSize(new Dimension(20, 20));
        labelAux3.setRequestFocusEnabled(false);
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 6;
        gridBagConstraints4.gridy = 3;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelAux3, gridBagConstraints4);
        // Rows 3 to 5 share one right-hand pattern: a caption in column 7 and a value across
        // columns 8 and 9 with fill and weightx 1.0. As a result the matrícula, titular and plano
        // values line up and widen together.
        labelMatricula.setText("Matrícula:");
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 7;
        gridBagConstraints4.gridy = 3;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelMatricula, gridBagConstraints4);
        labelVlrMatricula.setBorder(BorderFactory.createTitledBorder(""));
        labelVlrMatricula.setMinimumSize(new Dimension(70, 20));
        labelVlrMatricula.setPreferredSize(new Dimension(70, 20));
        labelVlrMatricula.setRequestFocusEnabled(false);
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 8;
        gridBagConstraints4.gridy = 3;
        gridBagConstraints4.gridwidth = 2;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.weightx = 1.0;
        this.getContentPane().add(labelVlrMatricula, gridBagConstraints4);
        // Row 4 starts here. The left block is the date value in column 1, a spacer in column 2,
        // the Data Fatura caption in column 3 and its value across columns 4 and 5.
        labelData.setText("Data:");
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 4;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelData, gridBagConstraints4);
        labelVlrData.setBorder(BorderFactory.createTitledBorder(""));
        labelVlrData.setMinimumSize(new Dimension(70, 20));
        labelVlrData.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 4;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelVlrData, gridBagConstraints4);
        labelAux4.setMinimumSize(new Dimension(20, 20));
        labelAux4.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 4;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelAux4, gridBagConstraints4);
        labelDataFatura.setText("Data Fatura:");
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 3;
        gridBagConstraints4.gridy = 4;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelDataFatura, gridBagConstraints4);
        labelVlrDataFatura.setBorder(BorderFactory.createTitledBorder(""));
        labelVlrDataFatura.setMinimumSize(new Dimension(70, 20));
        labelVlrDataFatura.setPreferredSize(new Dimension(70, 20));
        // The data fatura value spans two columns but has no fill, so it stays at its 70-wide
        // preferred size, anchored to the west edge of the span.
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 4;
        gridBagConstraints4.gridy = 4;
        gridBagConstraints4.gridwidth = 2;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelVlrDataFatura, gridBagConstraints4);
        // Column 6 spacer, matching rows 2, 3 and 5.
        labelAux5.setMinimumSize(new Dimension(20, 20));
        labelAux5.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 6;
        gridBagConstraints4.gridy = 4;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelAux5, gridBagConstraints4);
        labelTitular.setText("Titular:");
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 7;
        gridBagConstraints4.gridy = 4;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelTitular, gridBagConstraints4);
        // The titular value uses the same 8-to-9 span, fill and weight as the matrícula value
        // above it, so the two boxes share width and edges.
        labelVlrTitular.setBorder(BorderFactory.createTitledBorder(""));
        labelVlrTitular.setMinimumSize(new Dimension(20, 20));
        labelVlrTitular.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 8;
        gridBagConstraints4.gridy = 4;
        gridBagConstraints4.gridwidth = 2;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.weightx = 1.0;
        this.getContentPane().add(labelVlrTitular, gridBagConstraints4);
        // Row 5 mirrors row 4. The guia validity sits in column 1, a spacer in 2, the matrícula
        // validity caption in 3 and its unfilled 70-wide value across 4 and 5.
        labelValidadeGuia.setText("Validade Guia:");
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 5;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelValidadeGuia, gridBagConstraints4);
        labelVlrValidadeGuia.setBorder(BorderFactory.createTitledBorder(""));
        labelVlrValidadeGuia.setMinimumSize(new Dimension(70, 20));
        labelVlrValidadeGuia.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 5;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelVlrValidadeGuia, gridBagConstraints4);
        labelAux6.setMinimumSize(new Dimension(20, 20));
        labelAux6.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 5;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelAux6, gridBagConstraints4);
        labelValidadeMatricula.setText("Val. Matrícula:");
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 3;
        gridBagConstraints4.gridy = 5;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelValidadeMatricula, gridBagConstraints4);
        labelVlrValidadeMatricula.setBorder(BorderFactory.createTitledBorder(""));
        labelVlrValidadeMatricula.setMinimumSize(new Dimension(70, 20));
        labelVlrValidadeMatricula.setPreferredSize(new Dimension(70, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 4;
        gridBagConstraints4.gridy = 5;
        gridBagConstraints4.gridwidth = 2;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelVlrValidadeMatricula, gridBagConstraints4);
        // Column 6 spacer for the last row, which keeps the Nome Plano caption aligned with the
        // captions above it.
        labelAux7.setMinimumSize(new Dimension(20, 20));
        labelAux7.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 6;
        gridBagConstraints4.gridy = 5;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelAux7, gridBagConstraints4);
        labelNomePlano.setText("Nome Plano:");
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 7;
        gridBagConstraints4.gridy = 5;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        this.getContentPane().add(labelNomePlano, gridBagConstraints4);
        labelVlrNomePlano.setBorder(BorderFactory.createTitledBorder(""));
        labelVlrNomePlano.setMinimumSize(new Dimension(20, 20));
        labelVlrNomePlano.setPreferredSize(new Dimension(20, 20));
        // Last of the three identical right-hand value cells, with Matrícula and Titular. Changing
        // its span or fill without changing the other two would misalign the column.
        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 8;
        gridBagConstraints4.gridy = 5;
        gridBagConstraints4.gridwidth = 2;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.weightx = 1.0;
        this.getContentPane().add(labelVlrNomePlano, gridBagConstraints4);
     
    }
}

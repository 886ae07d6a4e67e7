/*
 * Builds a filter form for finding exams still to be billed: eight checkbox lookup filters, a
 * start and end date with optional times, and Consultar and Fechar buttons. jbInit creates the
 * filters, lays them out in the left panel with GridBagLayout and wires the buttons. The date
 * buttons and the F2 key open the same date picker. On Consultar, pesquisaFaturamento checks the
 * dates, the times and the required insurer filter, then clears the right panel. It hands every
 * checked filter and the date range to a BuscaRequisicoes, which also receives the right panel and
 * the Consultar button, and starts it last.
 */
package evtevex.laboratorio.consultas.faturamento;

import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.util.faturamento.BuscaRequisicoes;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConsultaFaturaExames extends FrmPadrao
{
    /**
     * Filter column on the left; jbInit places its rows in a three-column grid.
     */
    private JPanel panelEsquerdo = new JPanel(new GridBagLayout());
    /**
     * Result area; pesquisaFaturamento empties it and hands it to BuscaRequisicoes on each search.
     */
    private JPanel panelDireito = new JPanel();
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    private JButton buttonFechar = new JButton("Fechar");
    private JButton buttonConsultar = new JButton("Consultar");

    private JLabel labelDataInicio = new JLabel("Data início:");
    private JLabel labelHoraInicio = new JLabel("Hora início:");
    private JLabel labelDataFim = new JLabel("Data final:");
    private JLabel labelHoraFim = new JLabel("Hora final:");

    /**
     * Date fields are 10 wide and time fields 5; jbInit sets explicit sizes only for the date
     * fields.
     */
    private TTextField txtDataInicio = new TTextField(10, TTextField.DATA);
    private TTextField txtDataFim = new TTextField(10, TTextField.DATA);
    private TTextField txtHoraInicio = new TTextField(5, TTextField.HORA);
    private TTextField txtHoraFim = new TTextField(5, TTextField.HORA);

    /**
     * Icon buttons beside the date fields; each opens the date picker for its own field and is
     * kept out of the focus cycle.
     */
    private JButton buttonDataInicio = new JButton();
    private JButton buttonDataFim = new JButton();

    /**
     * jbInit builds each filter with a lookup table and columns; at search time a filter is
     * applied only when its checkbox is selected.
     */
    private CheckItemFiltro itemColeta;
    private CheckItemFiltro itemDestino;
    private CheckItemFiltro itemEstacao;
    private CheckItemFiltro itemConvenio;
    private CheckItemFiltro itemSetor;
    private CheckItemFiltro itemGrupo;
    private CheckItemFiltro itemMedico;
    private CheckItemFiltro itemSituacao;

    /**
     * Exceptions from jbInit are reported through ErrorLogger rather than rethrown, so
     * construction does not fail even if the layout is left incomplete.
     */
    public ConsultaFaturaExames()
    {
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ConsultaFaturaExames");
        }
    }
    private void jbInit() throws Exception
    {
        this.setLayout(new BorderLayout());

        this.add(panelEsquerdo, BorderLayout.WEST);
        this.add(panelBotoes, BorderLayout.SOUTH);
        this.add(panelDireito, BorderLayout.CENTER);

        Funcoes.criaBarraDescricao(this,
                "Exames",
                "Consulta aos exames a serem faturados",
                "consultas/cons_fat_exm.jpg");

        panelBotoes.add(buttonFechar);

        // Each filter's restriction string is concatenated from Variaveis.filialPadrao here, so it
        // holds the value at construction and does not follow later changes.
        itemColeta = new CheckItemFiltro("Coleta", "Filtrar",
                "Filtrando coletas",
                "fil_codigo = " + Variaveis.filialPadrao);
        // The arguments are the table, its columns, the matching headers and the column widths;
        // setColunaHint(1) names index 1, the description column.
        itemColeta.setDados(
                "coletas",
                new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        itemColeta.setColunaHint(1);

        itemDestino = new CheckItemFiltro("Destino", "Filtrar",
                "Filtrando destinos",
                "fil_codigo = " + Variaveis.filialPadrao);
        itemDestino.setDados(
                "destino",
                new String[]{"des_codigo", "des_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        itemDestino.setColunaHint(1);

        itemEstacao = new CheckItemFiltro("Estação", "Filtrar",
                "Filtrando estações",
                "fil_codigo = " + Variaveis.filialPadrao);
        itemEstacao.setDados(
                "estacoes",
                new String[]{"est_codigo", "est_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        itemEstacao.setColunaHint(1);

        // Convênio shows con_fantasia in place of a description, and it is the one filter that
        // pesquisaFaturamento requires.
        itemConvenio = new CheckItemFiltro("Convênio", "Filtrar",
                "Filtrando convênios",
                "fil_codigo = " + Variaveis.filialPadrao);
        itemConvenio.setDados(
                "convenios",
                new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Fantasia"},
                new int[]{70, 0});
        itemConvenio.setColunaHint(1);

        itemSetor = new CheckItemFiltro("Setor", "Filtrar",
                "Filtrando setores",
                "fil_codigo = " + Variaveis.filialPadrao);
        itemSetor.setDados(
                "setores",
                new String[]{"set_codigo", "set_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        itemSetor.setColunaHint(1);

        itemGrupo = new CheckItemFiltro("Grupo", "Filtrar",
                "Filtrando grupos",
                "fil_codigo = " + Variaveis.filialPadrao);
        itemGrupo.setDados(
                "grupo",
                new String[]{"grp_codigo", "grp_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        itemGrupo.setColunaHint(1);

        itemMedico = new CheckItemFiltro("Médico", "Filtrar",
                "Filtrando médicos",
                "fil_codigo = " + Variaveis.filialPadrao);
        // Médico has four columns; pesquisaFaturamento reads the first three (conselho, CRM, UF)
        // back by index, and index 3, the name, is the hint column.
        itemMedico.setDados(
                "medico",
                new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"},
                new String[]{"Conselho", "Código", "UF", "Nome"},
                new int[]{30, 70, 30, 0},
                4, false, true, false);
        itemMedico.setColunaHint(3);

        itemSituacao = new CheckItemFiltro("Situação", "Filtrar",
                "Filtrando situações",
                "fil_codigo = " + Variaveis.filialPadrao);
        itemSituacao.setDados(
                "situacao",
                new String[]{"sit_codigo", "sit_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        itemSituacao.setColunaHint(1);

        panelEsquerdo.setBorder(new TitledBorder("Filtro"));
		// Mnemonic F is for Fechar and 't', a letter from Consultar, is for the search.
		buttonFechar.setMnemonic('F');
		buttonConsultar.setMnemonic('t');

		Funcoes.imagemPesquisa(buttonDataInicio);
		Funcoes.imagemPesquisa(buttonDataFim);

		buttonDataInicio.setFocusable(false);
		buttonDataFim.setFocusable(false);

        // Filters are 190x20, date fields 90x20 and picker buttons 20x20; the minimum size is set
        // too because GridBagLayout falls back to minimum sizes when the panel is narrower than
        // preferred.
        Dimension dimensaoItem = new Dimension(190, 20);
        Dimension dimensaoData = new Dimension(90, 20);
        Dimension dimensaoBotaoData = new Dimension(20, 20);

        // One constraints object is reused because GridBagLayout copies the constraints on each
        // add. The filters span all three columns on rows 0 to 7, anchored west with a 1-pixel top
        // inset.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 0, 0, 0);
        c.gridwidth = 3;

        itemColeta.setPreferredSize(dimensaoItem);
        itemColeta.setMinimumSize(dimensaoItem);

        panelEsquerdo.add(itemColeta, c);
        c.gridy++;
        itemDestino.setPreferredSize(dimensaoItem);
        itemDestino.setMinimumSize(dimensaoItem);
        panelEsquerdo.add(itemDestino, c);
        c.gridy++;

        itemEstacao.setPreferredSize(dimensaoItem);
        itemEstacao.setMinimumSize(dimensaoItem);
        panelEsquerdo.add(itemEstacao, c);
        c.gridy++;

        itemConvenio.setPreferredSize(dimensaoItem);
        itemConvenio.setMinimumSize(dimensaoItem);
        panelEsquerdo.add(itemConvenio, c);
        c.gridy++;

        itemSetor.setPreferredSize(dimensaoItem);
        itemSetor.setMinimumSize(dimensaoItem);
        panelEsquerdo.add(itemSetor, c);
        c.gridy++;

        itemGrupo.setPreferredSize(dimensaoItem);
        itemGrupo.setMinimumSize(dimensaoItem);
        panelEsquerdo.add(itemGrupo, c);
        c.gridy++;

        itemMedico.setPreferredSize(dimensaoItem);
        itemMedico.setMinimumSize(dimensaoItem);
        panelEsquerdo.add(itemMedico, c);
        c.gridy++;

        itemSituacao.setPreferredSize(dimensaoItem);
        itemSituacao.setMinimumSize(dimensaoItem);
        panelEsquerdo.add(itemSituacao, c);
        c.gridy++;

        // From here each row uses single cells: label in column 0, field in column 1 and picker
        // button in column 2, with a 1-pixel left inset added.
        c.gridwidth = 1;
        c.insets = new Insets(1, 1, 0, 0);
        panelEsquerdo.add(labelDataInicio, c);
        c.gridx++;

        txtDataInicio.setPreferredSize(dimensaoData);
        txtDataInicio.setMinimumSize(dimensaoData);
        panelEsquerdo.add(txtDataInicio, c);
        c.gridx++;

		buttonDataInicio.setFocusable(false);
        buttonDataInicio.setPreferredSize(dimensaoBotaoData);
        buttonDataInicio.setMinimumSize(dimensaoBotaoData);
        panelEsquerdo.add(buttonDataInicio, c);

        // Time rows have no picker, so only columns 0 and 1 are filled.
        c.gridy++;
        c.gridx = 0;
        panelEsquerdo.add(labelHoraInicio, c);
        c.gridx++;
        panelEsquerdo.add(txtHoraInicio, c);

        c.gridy++;
        c.gridx = 0;
        panelEsquerdo.add(labelDataFim, c);
        c.gridx++;

        txtDataFim.setPreferredSize(dimensaoData);
        txtDataFim.setMinimumSize(dimensaoData);
        panelEsquerdo.add(txtDataFim, c);
        c.gridx++;

        buttonDataFim.setFocusable(false);
        buttonDataFim.setPreferredSize(dimensaoBotaoData);
        buttonDataFim.setMinimumSize(dimensaoBotaoData);
        panelEsquerdo.add(buttonDataFim, c);

        c.gridy++;
        c.gridx = 0;
        panelEsquerdo.add(labelHoraFim, c);
        c.gridx++;
        panelEsquerdo.add(txtHoraFim, c);

        // This empty label has both weights at 1 and so takes all spare space, which keeps the
        // rows above packed at the top and puts Consultar at the bottom of the panel.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 1.0d;
        c.weighty = 1.0d;
        panelEsquerdo.add(new JLabel(), c);

        // The weights are reset so the button claims no spare space; it spans the three columns
        // and is anchored east, which right-aligns it under the fields.
        c.gridy++;
        c.weightx = 0.0d;
        c.weighty = 0.0d;
        c.gridwidth = 3;
        c.anchor = GridBagConstraints.EAST;
        panelEsquerdo.add(buttonConsultar, c);

        buttonFechar.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only hides the form; the instance fields keep their values if it is shown again.
                ConsultaFaturaExames.this.setVisible(false);
            }
        });

        buttonConsultar.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ConsultaFaturaExames.this.pesquisaFaturamento();
            }
        });

        buttonDataInicio.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // pressioneiF2 passes the same arguments, so the button and F2 behave alike.
                Funcoes.mostraData(txtDataInicio, buttonDataInicio, panelEsquerdo, true);
            }
        });
        
        buttonDataFim.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                Funcoes.mostraData(txtDataFim, buttonDataFim, panelEsquerdo, true);
            }
        });
    }

    /**
     * Static, so the access module code can be read without building the form; the string is
     * parsed into a Long on each call.
     */
    public static Long getModuloAcesso()
    {
        return Long.parseLong("0700100100");
    }

    /**
     * F2 opens the date picker only when a date field has focus; from any other field it does
     * nothing.
     */
    @Override
    public void pressioneiF2()
    {
        if (txtDataInicio.hasFocus())
            Funcoes.mostraData(txtDataInicio, buttonDataInicio, panelEsquerdo, true);
        else if (txtDataFim.hasFocus())
            Funcoes.mostraData(txtDataFim, buttonDataFim, panelEsquerdo, true);
    }

    /**
     * Checks run in order (dates, times, insurer); the first failure shows a message and returns
     * before any panel or button is touched.
     */
    private void pesquisaFaturamento()
    {
        // Both dates are required; if either is invalid, focus goes to the start date even when
        // the end date was the bad one.
        if (!Funcoes.verificaData(txtDataInicio.getText()) || !Funcoes.verificaData(txtDataFim.getText()))
        {
            Funcoes.mensagem(this, "Data inválida para consulta", Funcoes.MENSAGEM_ERRO);
            txtDataInicio.grabFocus();
            return;
        }
        // && binds tighter than ||, so a time is checked only when filled. Two blank times pass,
        // but a blank start with an end that verificaHora rejects still fails, and focus then goes
        // to the start time.
        if (!Funcoes.textoVazio(txtHoraInicio.getText()) && !Funcoes.verificaHora(txtHoraInicio.getText())
                || !Funcoes.textoVazio(txtHoraFim.getText()) && !Funcoes.verificaHora(txtHoraFim.getText()))
        {
            Funcoes.mensagem(this, "Hora inválida para consulta", Funcoes.MENSAGEM_ERRO);
            txtHoraInicio.grabFocus();
            return;
        }
        // O filtro de convênio é obrigatório e precisa ter ao menos um item selecionado
        if (!itemConvenio.isSelected()
        	     || (itemConvenio.getSelecionados(0) == null || itemConvenio.getSelecionados(0).length <= 0))
        {
            Funcoes.mensagem(this, "Nenhum convênio foi selecionado", Funcoes.MENSAGEM_ERRO);
            return;
        }
        // From here the search is committed: Consultar is disabled before BuscaRequisicoes is
        // built and is passed to it. Old results are removed, and the null layout means anything
        // added to the panel is placed by its own bounds.
        buttonConsultar.setEnabled(false);
        panelDireito.removeAll();
        panelDireito.setLayout(null);
        // The cast needs the form's top-level ancestor to be a Frame; inside any other kind of
        // window it throws ClassCastException.
        BuscaRequisicoes consulta = new BuscaRequisicoes(
                (Frame)getTopLevelAncestor(),
                panelDireito,
                buttonConsultar,
                false,
                false,
                false);

		// An unchecked filter is never passed, so consulta keeps its own default for that
		// dimension.
		if (itemColeta.isSelected())
			consulta.setFiltroColeta(itemColeta.getSelecionados(0));
		if (itemDestino.isSelected())
			consulta.setFiltroDestino(itemDestino.getSelecionados(0));
		if (itemEstacao.isSelected())
			consulta.setFiltroEstacao(itemEstacao.getSelecionados(0));
		// At this point this is always true, because the check above has already returned when the
		// convênio filter is unchecked.
		if (itemConvenio.isSelected())
			consulta.setFiltroConvenio(itemConvenio.getSelecionados(0));
		if (itemSetor.isSelected())
			consulta.setFiltroSetor(itemSetor.getSelecionados(0));
		if (itemGrupo.isSelected())
			consulta.setFiltroGrupo(itemGrupo.getSelecionados(0));
		if (itemMedico.isSelected())
		{
			// Médico sends three separate lists through getSelecionadosAvancado, by column index
			// 0, 1 and 2, which are conselho, CRM and UF.
			consulta.setFiltroMedicoConselho(itemMedico.getSelecionadosAvancado(0));
			consulta.setFiltroMedicoCrm(itemMedico.getSelecionadosAvancado(1));
			consulta.setFiltroMedicoUF(itemMedico.getSelecionadosAvancado(2));
		}
		if (itemSituacao.isSelected())
			consulta.setFiltroSituacao(itemSituacao.getSelecionados(0));

        // Dates and times are sent as raw text; blank times go through unchanged, since the check
        // above allows them.
        consulta.setDataInicio(txtDataInicio.getText());
        consulta.setDataFim(txtDataFim.getText());
        consulta.setHoraInicio(txtHoraInicio.getText());
        consulta.setHoraFim(txtHoraFim.getText());
        // start comes after every setter, so the search sees the whole configuration.
        consulta.start();
    }
}

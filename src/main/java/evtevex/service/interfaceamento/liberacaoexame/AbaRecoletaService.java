/*
 * Builds the table rows for the recollection tab from the records the DAO returns for the given
 * branches, collections, destinations and equipment. The public search method first stores the
 * visible and hidden column name lists in fields, then fills one Object array per record, and
 * getColIndice reads those same fields to turn a column title into an array position. This makes
 * the instance stateful: each search replaces the column lists used by later lookups, so calls
 * must not overlap on one instance.
 */
package evtevex.service.interfaceamento.liberacaoexame;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.model.dao.interfaceamento.liberacaoexame.AbaRecoletaDao;
import evtevex.model.vo.cadastro.exame.InterfaceExameRequisicaoVO;
import evtevex.model.vo.interfaceamento.liberacaoexame.AbaRecoletaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbaRecoletaService {
    /**
     * Column titles from the last search; getColIndice reads them, and they stay null until
     * pesquisarRecoletasInterface has run once.
     */
    private final AbaRecoletaDao dao = new AbaRecoletaDao();
    private ArrayList<String> colunasVisiveis;
    private ArrayList<String> colunasOcultas;

    /**
     * Returns one Object[] of length quantidadeColunas per DAO record, in DAO order;
     * quantidadeColunas must be at least the visible plus hidden column count or a hidden-column
     * write goes past the array end.
     */
    public ArrayList pesquisarRecoletasInterface(String[] filiais, String[] coletas, String[] destinos, int equipamento, int quantidadeColunas, ArrayList<String> colunasVisiveis, ArrayList<String> colunasOcultas) throws SQLException {

        // These assignments must come before the loop, because every getColIndice call below
        // resolves titles against these lists.
        this.colunasVisiveis = colunasVisiveis;
        this.colunasOcultas = colunasOcultas;

        List<AbaRecoletaVO> recoletas = dao.pesquisarRecoletasInterface(filiais, coletas, destinos, equipamento);

        ArrayList<Object> linhas = new ArrayList<>();

        for (AbaRecoletaVO recoleta : recoletas) {
            Object[] linhaTabela = new Object[quantidadeColunas];
            RequisicaoVO requisicao = recoleta.getInterfaceExameRequisicao().getRequisicao();
            InterfaceExameRequisicaoVO ier = recoleta.getInterfaceExameRequisicao();

            String codFilial = Funcoes.preencheZero(requisicao.getFilial().getCodigo(), ParametrosGerais.getDigitosTuboFilial());
            String codRequisicao = Funcoes.preencheZero(requisicao.getCodigo(), ParametrosGerais.getDigitosTuboRequisicao());

            // The row code is the processed branch part followed by the processed requisition
            // part, e.g. "01" and "000123" give "01000123".
            String codigo = codFilial.concat(codRequisicao);
            String idade = requisicao.getIdade() + " " + Tipos.tipoIdade(requisicao.getAnoMes());

            String nome = requisicao.getPaciente().getNome();
            // A blank patient name is replaced by the row code plus a fixed notice, so the cell is
            // never empty.
            if (Funcoes.textoVazio(nome.trim()))
                nome = codigo.concat(" Nome n" + "\u00E3" + "o compativel com interfaceamento");

            linhaTabela[getColIndice("C" + "\u00F3" + "digo")] = codigo;
            linhaTabela[getColIndice("Paciente")] = nome;
            linhaTabela[getColIndice("Sexo")] = requisicao.getPaciente().getSexo();
            linhaTabela[getColIndice("Idade")] = idade;
            linhaTabela[getColIndice("Exame")] = ier.getExame().getCodigo();
            linhaTabela[getColIndice("Usuario")] = ier.getUsuario().getCodigo();
            linhaTabela[getColIndice("Sit")] = String.valueOf(ier.getSituacao());
            linhaTabela[getColIndice("Mat.")] = ier.getMatColeta().getAbreviatura();
            linhaTabela[getColIndice("C" + "\u00F3" + "d. Mat.")] = ier.getMatColeta().getCodigo();
            linhaTabela[getColIndice("Tubo")] = ier.getRecipiente().getCodigo();
            linhaTabela[getColIndice("Valor Alterado")] = ier.getResultadoAlterado();
            linhaTabela[getColIndice("Valores")] = ier.getXmlValores();
            linhaTabela[getColIndice("Previs" + "\u00E3" + "o")] = recoleta.getDataEntregaPrev();
            // Contador, Rack and Urgente are written only when the title is in one of the lists;
            // the other titles are written without a check, so they must be present.
            if (getColIndice("Contador") > -1)
                linhaTabela[getColIndice("Contador")] = ier.getRackPos();
            if (getColIndice("Rack") > -1)
                linhaTabela[getColIndice("Rack")] = (ier.getRackPos() == null || ier.getRackPos().isEmpty()) ? null : Integer.valueOf(ier.getRackPos());

            if (getColIndice("Urgente") > -1)
                linhaTabela[getColIndice("Urgente")] = requisicao.getUrgente();

            linhaTabela[getColIndice("Interface")] = ier.getInterfaceamento().getCodigo();
            linhaTabela[getColIndice("Alternativo")] = (recoleta != null && recoleta.getAlternativo() != null && !recoleta.getAlternativo().isEmpty()) ? recoleta.getAlternativo() : null;
            linhaTabela[getColIndice("Cod. M" + "\u00E9" + "todo")] = (recoleta != null && recoleta.getMetodologia() != null) ? recoleta.getMetodologia().getCodigo() : null;
            // With grouping on, Multiguia is branch part plus the record's multiguia number, and
            // Código Temp keeps the row code; when both codes match, ignoring case, Código is
            // blanked so only the grouping code shows.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                String multiguia = Funcoes.preencheZero(requisicao.getFilial().getCodigo(), ParametrosGerais.getDigitosTuboFilial());
                multiguia = multiguia + Funcoes.preencheZero(recoleta.getMultiguia(), ParametrosGerais.getDigitosTuboRequisicao());
                linhaTabela[getColIndice("Multiguia")] = multiguia;
                linhaTabela[getColIndice("C" + "\u00F3" + "digo Temp.")] = codigo;
                if (codigo.equalsIgnoreCase(multiguia))
                    linhaTabela[getColIndice("C" + "\u00F3" + "digo")] = "";
            }
            // Tubos Filhos is filled only for exams BDUtil reports as split; other rows leave that
            // cell null.
            if (BDUtil.isExameDesmembrado(codFilial, ier.getInterfaceamento().getCodigo().toString(), ier.getExame().getCodigo(), ier.getMatColeta().getCodigo().toString())) {
                linhaTabela[getColIndice("Tubos Filhos")] = BDUtil.getExameDesmembradoTubos(codFilial, codRequisicao, ier.getRecipiente().getCodigo().toString(), ier.getExame().getCodigo(), ier.getMatColeta().getCodigo().toString(), ier.getInterfaceamento().getCodigo().toString());
            }

            // F is TRUE when the "flag" entry of the values XML yields a non-empty list and FALSE
            // otherwise; with no XML the cell stays null.
            if (ier.getXmlValores() != null) {
                Map<String, Object> dados = StringUtil.getMapDeXML(ier.getXmlValores());
                List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String)dados.get("flag")));
                if (flags != null && !flags.isEmpty())
                    linhaTabela[getColIndice("F")] = Boolean.TRUE;
                else
                    linhaTabela[getColIndice("F")] = Boolean.FALSE;
            }

            linhas.add(linhaTabela);
        }

        return linhas;
    }

    /**
     * Visible titles map to their own index, hidden ones to visible size plus their hidden index,
     * absent ones to -1; with 10 visible columns, a title at hidden index 2 maps to 12.
     */
    private int getColIndice(String nome_coluna) {
        int c = colunasVisiveis.indexOf(nome_coluna);
        if (c>=0)
            return c;
        c = colunasOcultas.indexOf(nome_coluna);
        if (c>=0)
            return colunasVisiveis.size()+c;
        return -1;
    }
}

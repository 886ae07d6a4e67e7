package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExameUtil {

    /**
     * Esta função serve para determinar a data de entrega do exame.
     * Como parâmetros temos a filial, o prazo, o código do exame, código do material, código
     * do convênio, data base e statement, ou seja, toda a informação necessária para que a função
     * possa determinar a data de entrega do exame.
     * O statement informado é fechado ao final.
     */
    public static Date antigo_calculaDataEntrega(String filial, String prazo, String codExame, String codMaterial, String codConvenio, Date dataBase, Statement st) throws SQLException {
        final char REALIZA = 'R';
        final char CONTA = 'C';
        final char NAO = 'N';
        final char NAO_ENTREGA = 'E';
        final char NAO_ENTREGA_NAO_SOMA = 'S';
        StringBuilder tmp = new StringBuilder();
        String prz = prazo;
        tmp.append("select prz_codigo from examematconvenioprazo ");
        tmp.append("where fil_codigo = ").append(filial);
        tmp.append(" and "); //$NON-NLS-1$
        tmp.append("exa_codigo = ?"); //$NON-NLS-1$
        tmp.append(" and "); //$NON-NLS-1$
        tmp.append("mco_codigo = "); //$NON-NLS-1$
        tmp.append(codMaterial);
        tmp.append(" and "); //$NON-NLS-1$
        tmp.append("con_codigo = "); //$NON-NLS-1$
        tmp.append(codConvenio);
        ResultSet rs;
        PreparedStatement ps = st.getConnection().prepareStatement(tmp.toString());
        try {
            ps.setString(1, codExame);
            rs = ps.executeQuery();
            if (rs.next()) {
                prz = rs.getString("prz_codigo");
            }
        } finally {
            ps.close();
        }
        tmp.delete(0, tmp.length());
        tmp.append("select prz_prazo, prz_dias, prz_horaentrada, prz_horasaida, prz_horasaidasabado from prazoentrega where fil_codigo = ");
        tmp.append(filial);
        tmp.append(" and "); //$NON-NLS-1$
        tmp.append("prz_codigo = "); //$NON-NLS-1$
        tmp.append(prz);
        String realiza = "";
        char dia[] = new char[7];
        int dias = 0;
        String horaEntrada = "";
        String horaSaida = "";
        String horaSaidaSabado = "";
        Date data = dataBase;
        boolean rotinaIniciada = false;
        rs = Conexao.executeQuery(st, tmp.toString());
        if (rs.next()) {
            realiza = rs.getString("prz_prazo").toUpperCase();
            dia = realiza.toCharArray();
            dias = rs.getInt("prz_dias");
            horaEntrada = rs.getString("prz_horaentrada");
            horaSaida = rs.getString("prz_horasaida");
            horaSaidaSabado = rs.getString("prz_horasaidasabado");
        }
        rs.close();
        if (!Funcoes.verificaHora(horaEntrada)) {
            horaEntrada = Funcoes.formataHora(new Date(), false);
        }
        if (!Funcoes.verificaHora(horaSaida)) {
            horaSaida = Funcoes.formataHora(new Date(), false);
        }
        if (!Funcoes.verificaHora(horaSaidaSabado)) {
            horaSaidaSabado = Funcoes.formataHora(new Date(), false);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        int diaSemana = calendar.get(Calendar.DAY_OF_WEEK);
        int i = diaSemana - 1;
        do {
            if (dia[i] == REALIZA && (dia[i] != REALIZA || !Funcoes.hoje(Funcoes.formataData(calendar.getTime())) || Funcoes.comparaHora(horaEntrada, Funcoes.formataHora(new Date(), false)) >= 0)) {
                if (dia[i] == REALIZA) {
                    boolean feriado = DBUtil.feriado(filial, Funcoes.formataData(calendar.getTime()), st);
                    if (!feriado) {
                        rotinaIniciada = true;
                    }
                    if (dias != 0 || !rotinaIniciada) {
                        if (dias == 0) {
                            if (feriado) {
                                dias++;
                            }
                        }
                        while (dias > 0) {
                            if (dia[i] != NAO) {
                                checkFeriado(filial, calendar, 1, st);
                                i = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                                if (dia[i] != NAO_ENTREGA_NAO_SOMA) {
                                    if (!rotinaIniciada) {
                                        if (dia[i] != REALIZA || DBUtil.feriado(filial, Funcoes.formataData(calendar.getTime()), st)) {
                                            break;
                                        }
                                        rotinaIniciada = true;
                                        dias--;
                                    } else {
                                        dias--;
                                    }
                                }
                            }
                            i = (i + 1) % 7;
                        }
                    }
                    break;
                }
            } else {
                if (dia[i] == NAO_ENTREGA_NAO_SOMA || dia[i] == NAO_ENTREGA) {
                    calendar.add(Calendar.DATE, 1);
                } else {
                    checkFeriado(filial, calendar, 1, st);
                }
                if (dia[i] == CONTA && rotinaIniciada || dia[i] == REALIZA && Funcoes.hoje(Funcoes.formataData(calendar.getTime())) && Funcoes.comparaHora(horaEntrada, Funcoes.formataHora(new Date(), false)) < 0) {
                    dias--;
                }
                if (dias == 0) {
                    break;
                }
            }
            i = (i + 1) % 7;
        } while (true);
        int contaPassada = 1;
        i = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dia[i] == NAO_ENTREGA || dia[i] == NAO_ENTREGA_NAO_SOMA) {
            checkFeriado(filial, calendar, 1, st);
            for (char d = dia[calendar.get(Calendar.DAY_OF_WEEK) - 1]; (d == NAO_ENTREGA || d == NAO_ENTREGA_NAO_SOMA) && contaPassada < 5;
                d = dia[calendar.get(Calendar.DAY_OF_WEEK) - 1]) {
                contaPassada++;
                checkFeriado(filial, calendar, 1, st);
            }
        }
        st.close();
        try {
            int diaUtil = calendar.get(Calendar.DAY_OF_WEEK);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            return sdf.parse(Funcoes.formataData(calendar.getTime()) + " " + (diaUtil != Calendar.SATURDAY && diaUtil != Calendar.SUNDAY ? horaSaida : horaSaidaSabado));
        } catch (Exception e) {
            return null;
        }
    }

    public static Date calculaDataEntrega(String filial, String prazo, String codExame, String codMaterial,
            String codConvenio, Date dataBase, Statement st, String destino, Date dataPadrao) throws SQLException {
        StringBuilder tmp = new StringBuilder();

        tmp.append(" select prz_codigo from examematconvenioprazo ");
        tmp.append("  where fil_codigo = ").append(filial);
        tmp.append("    and exa_codigo = ? ");
        tmp.append("    and mco_codigo = ").append(codMaterial);
        tmp.append("    and con_codigo = ").append(codConvenio);

        ResultSet rs = null;
        PreparedStatement ps = st.getConnection().prepareStatement(tmp.toString());
        try {
            ps.setString(1, codExame);
            rs = ps.executeQuery();
            if (rs.next()) {
                prazo = rs.getString("prz_codigo");
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            ps.close();
        }

        tmp.setLength(0);
        tmp.append(" select prz_prazo ");
        tmp.append("       ,prz_dias ");
        tmp.append("       ,prz_horaentrada ");
        tmp.append("       ,prz_horasaida ");
        tmp.append("       ,prz_horasaidasabado ");
        tmp.append("       ,COALESCE(prz_avisar, false) as avisar ");
        tmp.append("   from prazoentrega ");
        tmp.append("  where fil_codigo = ").append(filial);
        tmp.append("    and prz_codigo = ").append(prazo);
        char dia[] = new char[7];
        int dias = 0;
        String horaEntrada = "";
        String horaSaida = "";
        String horaSaidaSabado = "";

        try {
            rs = st.executeQuery(tmp.toString());
            if (rs.next()) {
                if (rs.getBoolean("avisar")
                        || (rs.getString("prz_prazo").toUpperCase().indexOf(String.valueOf(TipoPrazoEntrega.R.tipo)) < 0
                        && rs.getString("prz_prazo").toUpperCase().indexOf(String.valueOf(TipoPrazoEntrega.G.tipo)) < 0)
                        || (rs.getString("prz_prazo").toUpperCase().indexOf(String.valueOf(TipoPrazoEntrega.N.tipo)) < 0
                        && rs.getString("prz_prazo").toUpperCase().indexOf(String.valueOf(TipoPrazoEntrega.R.tipo)) < 0
                        && rs.getString("prz_prazo").toUpperCase().indexOf(String.valueOf(TipoPrazoEntrega.C.tipo)) < 0)) {
                    return null;
                }
                dia = rs.getString("prz_prazo").toUpperCase().toCharArray();
                dias = rs.getInt("prz_dias");
                horaEntrada = rs.getString("prz_horaentrada");
                horaSaida = rs.getString("prz_horasaida");
                horaSaidaSabado = rs.getString("prz_horasaidasabado");
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        if (!Funcoes.textoVazio(destino)) {
            tmp.setLength(0);
            tmp.append(" select des_horasaida ");
            tmp.append("       ,des_horasaidasabado ");
            tmp.append("   from destino ");
            tmp.append("  where fil_codigo = ").append(filial);
            tmp.append("\t\tand\tdes_codigo = ? ");
            PreparedStatement psDestino = st.getConnection().prepareStatement(tmp.toString());
            try {
                psDestino.setString(1, destino);
                rs = psDestino.executeQuery();
                if (rs.next()) {
                    if (!Funcoes.textoVazio(rs.getString("des_horasaida"))) {
                        horaSaida = rs.getString("des_horasaida");
                    }
                    if (!Funcoes.textoVazio(rs.getString("des_horasaidasabado"))) {
                        horaSaidaSabado = rs.getString("des_horasaidasabado");
                    }
                }
                rs.close();
            } finally {
                psDestino.close();
            }
        }

        if (!Funcoes.verificaHora(horaSaida)) {
            horaSaida = Funcoes.formataHora(dataPadrao, false);
        }
        if (!Funcoes.verificaHora(horaSaidaSabado)) {
            horaSaidaSabado = Funcoes.formataHora(dataPadrao, false);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dataBase);

        char tipoPrazo;
        int diaSemana;

        boolean feriado;
        boolean horaPermitida = (horaEntrada == null ? true : Funcoes.comparaHora(horaEntrada, Funcoes.formataHora(dataBase, false)) > 0);
        do {

            feriado = DBUtil.feriado(filial, Funcoes.formataData(calendar.getTime()), st);

            if (feriado == false) {
                diaSemana = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                tipoPrazo = dia[diaSemana];

                if (TipoPrazoEntrega.getIniciaRotina(tipoPrazo)
                        && horaPermitida) {
                    while (dias > 0) {
                        feriado = DBUtil.feriado(filial, Funcoes.formataData(calendar.getTime()), st);
                        if (feriado == true) {
                            calendar.add(Calendar.DATE, 1);
                            continue;
                        }

                        diaSemana = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                        tipoPrazo = dia[diaSemana];

                        if (dias > 0) {
                            calendar.add(Calendar.DATE, 1);
                        }

                        if (TipoPrazoEntrega.getSomaPrazo(tipoPrazo)) {
                            dias--;
                        }
                    }
                    while (true) {
                        feriado = DBUtil.feriado(filial, Funcoes.formataData(calendar.getTime()), st);
                        if (feriado == true) {
                            calendar.add(Calendar.DATE, 1);
                            continue;
                        }

                        diaSemana = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                        tipoPrazo = dia[diaSemana];

                        if (TipoPrazoEntrega.getEntrega(tipoPrazo)) {
                            try {
                                int diaUtil = calendar.get(Calendar.DAY_OF_WEEK);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                                return sdf.parse(Funcoes.formataData(calendar.getTime()) + " "
                                        + (diaUtil != Calendar.SATURDAY && diaUtil != Calendar.SUNDAY ? horaSaida : horaSaidaSabado));
                            } catch (Exception e) {
                                return null;
                            }
                        } else {
                            calendar.add(Calendar.DATE, 1);
                        }
                    }
                } else {
                    calendar.add(Calendar.DATE, 1);
                }
            } else {
                calendar.add(Calendar.DATE, 1);
            }

            horaPermitida = true;
        } while (true);
    }

    private static void checkFeriado(Calendar calendario, int dias) {
        checkFeriado(calendario, dias, Conexao.getStatement());
    }

    private static void checkFeriado(Calendar calendario, int dias, Statement st) {
        checkFeriado(Variaveis.filialPadrao, calendario, dias, st);
    }

    /**
     * Avança o calendário o número de dias informado, pulando os feriados da filial.
     */
    private static void checkFeriado(String filial, Calendar calendario, int dias, Statement st) {
        for (int i = 1; i <= dias; i++) {
            calendario.add(Calendar.DATE, 1);
            if (DBUtil.feriado(filial, Funcoes.formataData(calendario.getTime()), st)) {
                checkFeriado(filial, calendario, 1, st);
            }
        }
    }

    /**
     * @return BigDecimal
     * @see #calculaPrecoExameConvenio(java.sql.Statement, java.lang.String, java.lang.String, int, int, java.lang.Integer, java.lang.Double, java.lang.Integer)
     */
    public static BigDecimal calculaPrecoExameConvenio(String filial, String exame, int material, int convenio, Integer codigoRequisicao,
            Double percentualBalcaoExames, Integer codigoMetodologia) throws SQLException {
        return calculaPrecoExameConvenio(Conexao.getStatement(), filial, exame, material, convenio, codigoRequisicao, percentualBalcaoExames, codigoMetodologia);
    }

    /**
     * Calcula o preço de um exame de acordo com o convênio, utilizando a função calculaPrecoExame
     * com os dados do material, do convênio e do exame devidamente preenchidos.
     * Retorna zero quando a situação do cálculo não for 0, 4 ou 5.
     *
     * @return BigDecimal
     * @throws SQLException
     */
    public static BigDecimal calculaPrecoExameConvenio(Statement st, String filial,
            String exame, int material, int convenio, Integer codigoRequisicao, Double percentualBalcaoExames, Integer codigoMetodologia) throws SQLException {

        DadosMaterial m = getDadosMaterial(filial, material, st);
        DadosConvenios c = ConvenioUtil.getDadosConvenios(filial, convenio, st);
        DadosExames e = ExameUtil.getDadosExame(filial, exame, m, st);
        int situacao = ExameUtil.calculaPrecoExame(filial, e, m, c, true, false, false, codigoRequisicao, percentualBalcaoExames, codigoMetodologia, st);
        if (situacao != 0 && situacao != 4 && situacao != 5) {
            return BigDecimal.ZERO;
        }
        return e.getValorExame();
    }

    public static BigDecimal calculaPrecoExameConvenio(Statement st, String filial,
            String exame, int material, int convenio, Integer codigoRequisicao, Double percentualBalcaoExames, Integer codigoMetodologia,
            boolean precoMetodologia, RoundingMode arredondamentoPrecoExame, int parametrosCasasPrecoExame) throws SQLException {

        DadosMaterial m = getDadosMaterial(filial, material, st);
        DadosConvenios c = ConvenioUtil.getDadosConvenios(filial, convenio, st);
        DadosExames e = ExameUtil.getDadosExame(filial, exame, m, st);
        int situacao = ExameUtil.calculaPrecoExame(filial, e, m, c, true, false, false, codigoRequisicao, percentualBalcaoExames, codigoMetodologia, st,
                Integer.valueOf(1), precoMetodologia, parametrosCasasPrecoExame, arredondamentoPrecoExame, true, true);
        if (situacao != 0 && situacao != 4 && situacao != 5) {
            return BigDecimal.ZERO;
        }
        return e.getValorExame();
    }

    /**
     * Este método verificar se o exame possui restrição para o convênio informado.
     *
     * @param filial
     * @param codigoExame
     * @param codigoMaterial
     * @param codigoConvenio
     * @param st
     * @return true   Se o exame é proibido
     *         false  Se o exame não é proibido
     */
    public static boolean isExameProibidoConvenio(String filial, String codigoExame, Integer codigoMaterial, Integer codigoConvenio, Statement st) throws SQLException {
        final String PROIBIDO = "P";

        StringBuilder buf = new StringBuilder();
        buf.append(" select eco_tipo ");
        buf.append("   from examesmatconvenio ");
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and exa_codigo = ? ");
        buf.append("    and mco_codigo = ").append(codigoMaterial);
        buf.append("    and con_codigo = ").append(codigoConvenio);

        PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
        try {
            ps.setString(1, codigoExame);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                String situacao = rs.getString("eco_tipo");

                if (situacao != null && situacao.equalsIgnoreCase(PROIBIDO)) {
                    return true;
                }
                return false;
            }
            return false;
        } finally {
            ps.close();
        }
    }

    public static int calculaPrecoExame(String filial, DadosExames exame, DadosMaterial material,
            DadosConvenios convenio, boolean calcularValorConvenio, boolean isFaturamento, boolean isAdicionandoExame, Integer codigoRequisicao, Double percentualBalcaoExames, Integer codigoMetodologia, Integer quantidade) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            return calculaPrecoExame(filial, exame, material, convenio, calcularValorConvenio, isFaturamento, isAdicionandoExame, codigoRequisicao, percentualBalcaoExames, codigoMetodologia, st, quantidade);
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    public static int calculaPrecoExame(String filial, DadosExames exame, DadosMaterial material,
            DadosConvenios convenio, boolean calcularValorConvenio, boolean isFaturamento, boolean isAdicionandoExame, Integer codigoRequisicao, Double percentualBalcaoExames, Integer codigoMetodologia) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            return calculaPrecoExame(filial, exame, material, convenio, calcularValorConvenio, isFaturamento, isAdicionandoExame, codigoRequisicao, percentualBalcaoExames, codigoMetodologia, st, Integer.valueOf(1));
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    public static int calculaPrecoExame(String filial, DadosExames exame, DadosMaterial material,
            DadosConvenios convenio, boolean calcularValorConvenio, boolean isFaturamento, boolean isAdicionandoExame, Integer codigoRequisicao, Double percentualBalcaoExames, Integer codigoMetodologia, Statement st) throws SQLException {
        return calculaPrecoExame(filial, exame, material, convenio, calcularValorConvenio, isFaturamento, isAdicionandoExame, codigoRequisicao, percentualBalcaoExames, codigoMetodologia, st, Integer.valueOf(1));
    }

    public static int calculaPrecoExame(String filial, DadosExames exame, DadosMaterial material,
            DadosConvenios convenio, boolean calcularValorConvenio, boolean isFaturamento, boolean isAdicionandoExame, Integer codigoRequisicao, Double percentualBalcaoExames, Integer codigoMetodologia, Statement st,
            Integer quantidadeExame) throws SQLException {
        return calculaPrecoExame(filial, exame, material, convenio, calcularValorConvenio, isFaturamento, isAdicionandoExame, codigoRequisicao, percentualBalcaoExames, codigoMetodologia, st, quantidadeExame,
                ParametrosGerais.getPrecoMetodologia(), ParametrosGerais.getCasasPrecoExame(),
                ParametrosGerais.getArredondamentoPrecoExame(), true, true);
    }

}

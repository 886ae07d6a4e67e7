/*
 * Checks that ImportarNephrosysV2's private insereExamesRequisicao adds an exam from a file line
 * to request 9614. The seed gives exam N96 a default collection material, a default layout, and a
 * layout method whose export text contains <pai>996</pai>. It also adds a price table pricing N96,
 * a covenant on that table, a patient and the request. The file line's exam field is 996, not N96,
 * so the assertion expects that code to be resolved to N96. BancoLocal.desfazer runs after the
 * test.
 */
package evtevex.laboratorio.exportacao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Importação do arquivo do Nephrosys V2: o exame da linha do arquivo entra na requisição.
 */
class ImportarNephrosysV2Test {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void exameSemMetodoNoLayoutEntraNaRequisicao() throws Exception {
        BancoLocal.executar("insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 96, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao, exa_sexo) values (1, 'N96', 'UREIA NEPHROSYS', 'A')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_default) values (1, 'N96', 96, true)",
            "insert into examelayout (fil_codigo, exa_codigo, mco_codigo, lay_codigo, ela_idadeini, ela_idadefim, ela_idadeinitipo, ela_idadefimtipo, ela_padrao) "
                + "values (1, 'N96', 96, 96, 0, 0, 'A', 'A', true)",
            "insert into examelayoutmetodo (fil_codigo, exa_codigo, mco_codigo, lay_codigo, ela_idadeini, ela_idadefim, ela_idadeinitipo, ela_idadefimtipo, elm_exportartexto) "
                + "values (1, 'N96', 96, 96, 0, 0, 'A', 'A', '<exportarnephrosys2><pai>996</pai></exportarnephrosys2>')",
            "insert into tabelaprecoexames (fil_codigo, tpe_codigo, tpe_descricao, tpe_valorch, tpe_tipocbhpm, tpe_tabelaans) values (1, 96, 'TABELA', 1, false, '22')",
            "insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor, dtp_proibido) values (1, 96, 'N96', 96, 8, false)",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, tpe_codigo, con_valorch, con_tpcalcch, con_titdep, con_tpcalcfatu, con_cobrexame, con_proibido) "
                + "values (1, 9614, 'CONVENIO', 'CONVENIO', 96, 1, 'M', 'T', 'T', false, false)",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome) values (1, 9614, 'PACIENTE NEPHROSYS')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, req_data, req_excluida) values (1, 9614, 9614, 9614, current_date, false)");
        Variaveis.filialPadrao = "1";
        // prontuário 10, nome 40, coleta 10, exame 20, CPF 11, nascimento 10, sexo 1
        String linha = String.format("%-10s%-40s%-10s%-20s%-11s%-10s%s", "9614", "PACIENTE NEPHROSYS", "05/03/2026", "996", "", "10/05/1980", "F");
        ArrayList<ObjetoDados> exames = new ArrayList<ObjetoDados>();
        exames.add(new ObjetoDados(linha, 1));
        ImportarNephrosysV2 tela = new ImportarNephrosysV2();
        Field convenio = ImportarNephrosysV2.class.getDeclaredField("codigoConvenio");
        convenio.setAccessible(true);
        // The covenant field is set directly to the seeded covenant 9614, whose price table 96
        // lists N96 at 8.
        convenio.set(tela, "9614");
        Date hoje = new Date();
        // The parameter types must match the declaration exactly, including the boxed Integer.
        // Here TipoIdade is the package-level class, unlike the inner class used by
        // ImportarNephrosys.
        Method insereExames = ImportarNephrosysV2.class.getDeclaredMethod("insereExamesRequisicao", Statement.class, Integer.class, Date.class, TipoIdade.class, ArrayList.class);
        insereExames.setAccessible(true);
        Statement st = Conexao.getStatement();

        // The age is built from a birth date string whose pattern, "yyyy-MM-dd", is passed along
        // with it.
        insereExames.invoke(tela, st, Integer.valueOf(9614), hoje, new TipoIdade("1980-05-10", hoje, "yyyy-MM-dd"), exames);

        // The request must now hold the exam N96, resolved from the file's code 996.
        assertEquals("N96", BancoLocal.valor("select exa_codigo from examerequisicao where fil_codigo = 1 and req_codigo = 9614"));
        Conexao.fecharStatement(st);
    }
}

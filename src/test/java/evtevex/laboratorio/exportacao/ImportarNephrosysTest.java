/*
 * Checks that ImportarNephrosys's private inserePaciente stores a patient from a fixed-width file
 * line with a blank birth date, leaving pac_datanasc null. The line is parsed by ObjetoDados. The
 * age object comes from the screen's inner class TipoIdade, whose constructor is reached by
 * reflection. The new patient's code is then used to read back the name and birth date.
 */
package evtevex.laboratorio.exportacao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Statement;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Importação do arquivo do Nephrosys: o paciente novo de uma linha do arquivo entra no cadastro.
 */
class ImportarNephrosysTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void pacienteSemDataDeNascimentoEntraSemData() throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        // prontuário 10, nome 40, coleta 10, exame 20, CPF 11, nascimento 10 (em branco), sexo 1
        String linha = String.format("%-10s%-40s%-10s%-20s%-11s%-10s%s", "9613", "PACIENTE SEM NASCIMENTO", "05/03/2026", "GLI", "", "", "F");
        ObjetoDados dados = new ObjetoDados(linha, 1);
        ImportarNephrosys tela = new ImportarNephrosys();
        Date hoje = new Date();
        Class<?> tipoIdade = Class.forName("evtevex.laboratorio.exportacao.ImportarNephrosys$TipoIdade");
        // TipoIdade is a non-static inner class, so its constructor takes the enclosing
        // ImportarNephrosys instance as its first parameter.
        Constructor<?> novaIdade = tipoIdade.getDeclaredConstructor(ImportarNephrosys.class, String.class, Date.class);
        novaIdade.setAccessible(true);
        // The age is built from the blank birth date that ObjetoDados parsed.
        Object idade = novaIdade.newInstance(tela, dados.getDataNascimento(), hoje);
        Method inserePaciente = ImportarNephrosys.class.getDeclaredMethod("inserePaciente", Statement.class, ObjetoDados.class, tipoIdade, Date.class);
        inserePaciente.setAccessible(true);
        Statement st = Conexao.getStatement();

        // inserePaciente returns the code of the patient it inserted, which the queries below
        // filter on.
        Integer codigo = (Integer) inserePaciente.invoke(tela, st, dados, idade, hoje);

        assertEquals("PACIENTE SEM NASCIMENTO", BancoLocal.valor("select pac_nome from paciente where fil_codigo = 1 and pac_codigo = " + codigo));
        assertNull(BancoLocal.valor("select pac_datanasc from paciente where fil_codigo = 1 and pac_codigo = " + codigo));
        Conexao.fecharStatement(st);
    }
}

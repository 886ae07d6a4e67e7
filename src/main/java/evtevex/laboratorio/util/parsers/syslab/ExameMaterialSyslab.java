/*
 * Key pairing an exam code with a material code; null parts become "", so (null, "SAN") equals
 * ("", "SAN"), and equality and hash use both parts.
 */
package evtevex.laboratorio.util.parsers.syslab;

class ExameMaterialSyslab {

    final String exame;
    final String material;

    ExameMaterialSyslab(String exame, String material) {
        this.exame = exame == null ? "" : exame;
        this.material = material == null ? "" : material;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ExameMaterialSyslab) {
            ExameMaterialSyslab exa = (ExameMaterialSyslab) o;
            return exame.equals(exa.exame) && material.equals(exa.material);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return exame.hashCode() + material.hashCode();
    }
}

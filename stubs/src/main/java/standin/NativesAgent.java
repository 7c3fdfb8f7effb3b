/*
 * Stand-in for the native runtime library of the client (no build of it exists here).
 * A Java agent: at class-load time every native method of the project's classes gets a body that
 * calls a static method of the same name on the stand-in class beside it, e.g. Item.getID1() ->
 * com.norridex.cumulus.ItemNatives.getID1(Item self) (static natives take no self). A native with
 * no stand-in method throws UnsatisfiedLinkError, as it would without the library.
 */
package standin;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class NativesAgent implements ClassFileTransformer {

	public static void premain(String args, Instrumentation inst) {
		inst.addTransformer(new NativesAgent());
	}

	public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
		if (name == null || loader == null || !name.startsWith("com/norridex/") || name.endsWith("Natives")) {
			return null;
		}
		try {
			ClassReader reader = new ClassReader(bytes);
			ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
			NativesRedirect redirect = new NativesRedirect(writer, name, standInMethods(loader, name + "Natives"));
			reader.accept(redirect, 0);
			return redirect.changed ? writer.toByteArray() : null;
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	/** Name and descriptor of each static method of the stand-in class, read without loading it. */
	private static Set<String> standInMethods(ClassLoader loader, String standIn) throws Exception {
		final Set<String> methods = new HashSet<String>();
		InputStream in = loader.getResourceAsStream(standIn + ".class");
		if (in == null) {
			return methods;
		}
		try {
			new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
				public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
					if ((access & Opcodes.ACC_STATIC) != 0) {
						methods.add(name + desc);
					}
					return null;
				}
			}, ClassReader.SKIP_CODE);
		} finally {
			in.close();
		}
		return methods;
	}

	private static class NativesRedirect extends ClassVisitor {
		private final String m_class;
		private final Set<String> m_standIns;
		boolean changed = false;

		NativesRedirect(ClassVisitor next, String className, Set<String> standIns) {
			super(Opcodes.ASM9, next);
			m_class = className;
			m_standIns = standIns;
		}

		public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
			if ((access & Opcodes.ACC_NATIVE) == 0) {
				return super.visitMethod(access, name, desc, signature, exceptions);
			}
			changed = true;
			MethodVisitor mv = super.visitMethod(access & ~Opcodes.ACC_NATIVE, name, desc, signature, exceptions);
			boolean isStatic = (access & Opcodes.ACC_STATIC) != 0;
			String standInDesc = isStatic ? desc : "(L" + m_class + ";" + desc.substring(1);
			mv.visitCode();
			if (m_standIns.contains(name + standInDesc)) {
				int slot = 0;
				if (!isStatic) {
					mv.visitVarInsn(Opcodes.ALOAD, slot++);
				}
				for (Type arg : Type.getArgumentTypes(desc)) {
					mv.visitVarInsn(arg.getOpcode(Opcodes.ILOAD), slot);
					slot += arg.getSize();
				}
				mv.visitMethodInsn(Opcodes.INVOKESTATIC, m_class + "Natives", name, standInDesc, false);
				mv.visitInsn(Type.getReturnType(desc).getOpcode(Opcodes.IRETURN));
			} else {
				mv.visitTypeInsn(Opcodes.NEW, "java/lang/UnsatisfiedLinkError");
				mv.visitInsn(Opcodes.DUP);
				mv.visitLdcInsn(m_class.replace('/', '.') + "." + name + desc);
				mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/UnsatisfiedLinkError", "<init>", "(Ljava/lang/String;)V", false);
				mv.visitInsn(Opcodes.ATHROW);
			}
			mv.visitMaxs(0, 0);
			mv.visitEnd();
			return null;
		}
	}
}
